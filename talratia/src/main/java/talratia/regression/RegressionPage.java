/*
 * Builds and runs the fixed-effects regression page. The constructor binds to the current sample's
 * response, registers a repaint listener on it, calls ModelStorage.create() and then creates an
 * interactive linear regression from the sample's weight. gui() lays out the controls lazily and
 * only once, guarded by an atomic flag. The Show command refreshes the t statistics and the fit
 * before opening a model table. A nested helper supplies ordered help texts, and the Commandable
 * hooks accept nothing.
 */
package talratia.regression;

import components.buttons.ButtonAction;

import talratia.book.AbstractPageClass;
import talratia.book.HelpAction;
import talratia.book.Helper;
import talratia.book.Link;
import talratia.data.role.CurrentData;
import talratia.data.role.Response;
import talratia.data.role.ResponseIF;
import talratia.estimation.MethodPage;
import talratia.mixed.MixedPage;
import talratia.models.ModelStorage;
import talratia.roles.RoleIF;
import talratia.roles.RoleListener;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import matrix.BaseVec;

import util.command.Command;
import util.command.Task;
import util.concurrent.Background;
import util.concurrent.ToInvokeLater;
import util.gui.ButtonIF;
import util.gui.GridBuilder;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Rendering;
import util.html.HtmlCode;
import util.tests.Commandable;
import util.tests.Expectation;
import util.tests.TargetedCommand;

/**
 * The elements of the regression page.
 * 
 * Used for the 
 * definition of the GREG model.
 * 
 * @see LinearRegression
 */
public class RegressionPage extends AbstractPageClass implements Commandable {

  /**
   * The model.
   */
  private final InteractiveLinearRegression regression;
  
  /**
   * Reference to the current response variable.
   */
  private final ResponseIF y;
  
  /**
   * GUI ready?
   */
  private final AtomicBoolean guiReady = new AtomicBoolean(false);
  
  /**
   * Construct.
   */
  public RegressionPage() {
    // The objects at this panel:
    this.y = CurrentData.sample().response();
    // The listener is attached to the response role held in the field, so any later change of that
    // role's actor triggers a repaint of this page.
    this.y.listeners().add(new ResponseListener());
    ModelStorage.create();
    // The regression is created after ModelStorage.create() and takes the sample's weight role
    // current at construction time.
    this.regression = LinearRegression.createWithGui(
      CurrentData.sample().weight());
  }

  /**
   * GUI of the page.
   * @return GridBag
   */
  @Override
  public GridBag gui() {
    // compareAndSet flips the flag from false to true for exactly one caller, so the builder fills
    // the grid once even if gui() is reached from several threads.
    if (this.guiReady.compareAndSet(false, true)) {
      new GuiBuilder().build(super.gui());
    }
    // Returned on every call, whether or not this call did the building.
    return super.gui();
  }

  /**
   * Builds the gui.
   */
  private class GuiBuilder implements GridBuilder {
    /**
     * Row 0 holds the response, the weight-use check box at column 2 and help at column 3, and row
     * 1 holds the regression panel. The three navigation buttons sit at column 3, rows 10 to 12,
     * each laid out with the same 2x1 east-aligned rendering.
     */
    @Override
    public void build(GridBag grid) {
      // GREG model frame starts here:
      Rendering render = new Rendering(0, 0).setSize(2, 1).east();
      // Show table button
      ButtonAction showTable = new ButtonAction("Show Table",
           "Show final model as a table", Task.create(new Show()));
      // render.at moves the shared rendering to each new cell, so the three buttons share size and
      // alignment.
      ButtonIF showButton = grid.createButton(showTable);
      grid.add(showButton, render.at(3, 10));
      // Button for going to mixed models definition panel.
      ButtonIF toMixed = grid.createButton(
         new Link<MixedPage>(MixedPage.class));
      // Link opens MixedPage when clicked.
      grid.add(toMixed, render.at(3, 11));
      // Button for going to the actual estimation page.
      ButtonIF toEstimation = grid.createButton(
        new Link<MethodPage>(MethodPage.class)); // goes to estimation panel
      grid.add(toEstimation, render.at(3, 12));
      // First row of objects at the gui:
      grid.add(((Response) y).gui(), 0, 0);
      // weightUse() supplies its own grid, built once and reused on later calls.
      grid.add(regression.weightUse().gui(), 2, 0);
      // Help button
      ButtonIF help = grid.create(new HelpAction(new RegressionHelp()));
      grid.add(help, 3, 0);
      // The main row of the main panel: model chooser, linear regression,
      // and root mean square errors of x-variables.
      grid.add(regression.gui(), 0, 1);
      // Packing runs after all components are added, so the layout includes every row.
      grid.pack();
    }
  }
  
  /**
   * Show the final model as a table.
   */
  private class Show implements Command {
    /**
     * Updates the statistics and shows the table.
     */
    @Override
    @ToInvokeLater
    public void execute() {
      // First, ensures that all the t statistics are up to date.
      regression.forcedUpdateT();
      // forcedUpdateT runs first so the table shows current t values even when automatic updating
      // of t and correlations is switched off. calculateFit then refreshes the fit before the
      // table reads the model.
      regression.calculateFit();
      // RegressionPage.class is passed along with the model to the new table.
      new ModelTable(regression, RegressionPage.class).show();
    }
  } 
  
  /**
   * Returns the y variable.
   * @return BaseVec
   */
  public BaseVec y() {
    // Reads the response through the regression rather than through the field y and returns that
    // role's current actor vector.
    return regression.y().actor();
  }
  
  /**
   * Returns the model.
   * @return InteractiveLinearRegression
   */
  public InteractiveLinearRegression modelShown() {
    // Returns the same object as model(), typed as the interactive subclass.
    return regression;
  }
  
  
  /**
   * Returns the model.
   * @return LinearRegression
   */
  public LinearRegression model() {
    // Returns the same instance as modelShown(), exposed as the base type.
    return this.regression;
  }

  /**
   * The same title text serves as both the page heading in describe() and the page name.
   */
  public String title() {
    return "Fixed Effects Model";
  }

  @Override
  public void describe() {
    addTitle(title());
  }

  @Override
  public String name() {
    return title();
  }

  /**
   * Targeted commands are ignored, so this page never registers any.
   */
  @Override
  public void add(TargetedCommand command) {
    // Nothing for fixed effect models
  }

  /**
   * Expectations are ignored in the same way.
   */
  @Override
  public void add(Expectation expectation) {
    // Nothing for fixed effect models
  }
  
  /**
   * Listener to the response variable changes.
   */
  private class ResponseListener implements RoleListener<BaseVec> {
    @Override
    public void newActor(RoleIF<BaseVec> role) {
      // invokeAndWait blocks the notifying thread until run() has been handed to Background and
      // completed. Because run() calls gui(), a response change that arrives before the page is
      // shown also builds the page.
      Background.invokeAndWait(new Runnable() {
        @Override
        public void run() {
          gui().container().repaint();
        }
      });
    }
  }

  public void update() {
    throw new UnsupportedOperationException("Not supported yet.");
  }
  
/**
 * Holds three topic-to-text maps. LinkedHashMap keeps insertion order, so topics are listed in the
 * order the constructor adds them.
 */
private class RegressionHelp implements Helper {
  
  /**
   * Explanations concerning the use of the system.
   */
  private final Map<String, HtmlCode> howTo = 
    new LinkedHashMap<String, HtmlCode>();
  /**
   * Explain messages in GUI.
   */
  private final Map<String, HtmlCode> explainGui =
    new LinkedHashMap<String, HtmlCode>();
  /**
   * Explain the concepts.
   */
  private final Map<String, HtmlCode> explain =
    new LinkedHashMap<String, HtmlCode>();
  
  /**
   * Constructs and stores HTML explanations.
   */
  public RegressionHelp() {
    // Every help text is built once here, so the maps are complete before any accessor returns
    // them.
    explain.put("t-statistics", new HtmlCode().text(
    "t-statistics for a variable tests the hypothesis that the beta parameter " +
    "associated with the variable is zero, assuming that the variable was " +
    "the last one added to current model.  If the variable is not already in the " +
    "model, the statistics is calculated for a model where it is included. " +
    " p-values are not given here but absolute values larger than 2 can be " +
    "considered approximately significant at the level of 5%." +
    " If the constant (1) is not in the model, the statistics is more difficult " +
    "to interpret."));
    explain.put("Y Variable", new HtmlCode().text("The study variable " + 
    "whose domain totals or means we shall estimate. " +
    " It must be present in the sample."));
    // Adjacent literals are joined with no space between them, so the rendered text reads exactly
    // as concatenated.
    explain.put("Slow updates", new HtmlCode().text(
    "If there are many potential x-variables, calculation of t-statistics after " +
    "every update of the model" + "may take too much time. It helps to uncheck the check " +
    "box 'Update t, corr'. Then the values of t-statistics and correlations with " +
    "residuals are not calculated," + "when the model changes. 'Show Table' " +
    "still calculates the t-statistics for x-variables in the model."));
    // explain GUI:
    explainGui.put("Use Weights", new HtmlCode().text("Check this" +
    " to use design weights by weighted least squares (WLS). " +
    " Weight variable is chosen at 'Data' page."));
    // Entries under these keys describe controls shown on this page and in the model table.
    explainGui.put("Table", new HtmlCode().text(
    "The regression model is shown in an interactive table. " +
    " You include a variable in the model by checking corresponding check box " +
    "in 'In' column. The statistics are updated soon thereafter."));
    explainGui.put("Table column 'In'", new HtmlCode().text(
    "Check a box in this " + "column to include a variable.  To remove a variable, " +
    "uncheck the box. The constant (1) can also be removed but " +
    "then the distribution of the t-statistics changes. "));
    explainGui.put("Table column 'Corr. with residual'", new HtmlCode().text(
    "Shows the correlation of the variable with the residuals" +
    " of the current model."));
    explainGui.put("Table column 'beta'", new HtmlCode().text(
    "The beta parameter of a variable included in the model."));
    // explain how to do some things
    howTo.put("Sort table", new HtmlCode().text(
    "Each table column can be sorted by clicking the column name. " +
    "Sorting criteria vary between the columns: names are sorted alphabetically " +
    "but most numerical columns are sorted by absolute value."));
    howTo.put("Include variable in model", new HtmlCode().text("Check the box in table" +
    " column 'In'."));
    // Although written after the howTo entries, these keys go into explainGui and follow 'Table
    // column beta' in that map's order.
    explainGui.put("Show Table", new HtmlCode().text("" +
    "Shows a table containing selected x variables and corresponding t-statistics."));
    explainGui.put("To Mixed Models", new HtmlCode().text(
    "Shows the page where mixed models are defined."));
    explainGui.put("To Domain Estimation", new HtmlCode().text(
    "Shows the page for domain estimation."));
  }
  
  @Override
  public boolean hasFiles() {
    // False: this help has no attached files.
    return false;
  }
  
  @Override
  public HtmlCode introduction() {
    return new HtmlCode().text(
    "The regression model describes how the y variable depends on auxiliary " +
    "variables. If population data set has been defined, auxiliary variables are " +
    "common to sample and population.  The regression model is used in synthetic " +
    "estimator and in GREG.  It also determines the auxiliary variables included in " +
    "the mixed model. ");
  }
  
  @Override
  public Object theory() {
    // Three paragraphs are separated by p() calls, and the result is returned through the Object
    // return type.
    return new HtmlCode().text(
    "The model defined here is imposed on the whole population. " +
    "Still, domain differences can be described by including domain indicators. " +
    "If indicators are included, you remove either the constant (1) or one of the " +
    "indicators. Talratia warns you if the model is singular. If the slopes vary between " +
    "domains, you should consider model groups (next page). ").p().text(
    "The interface provides elementary statistics, such as the " +
    "correlation of an auxiliary variable with residuals and t-test statistics. If " +
    "the constant (1) is not in the " + "model, the t-statistics are more difficult " +
    "to interpret. Talratia can be used for selecting a simple model but a " +
    "complete regression analysis software " + "with graphical capabilities is preferable " +
    "for model selection.").p().text("Weights should be used at least in model fitting " +
    "for GREG. The design weights are chosen on page 'Data'. ");
  }

  @Override
  public Map<String, HtmlCode> howTo() {
    // The live map is returned, so a caller that edits it changes the help shown afterwards.
    return howTo;
  }

  @Override
  public Map<String, HtmlCode> explainGui() {
    return explainGui;
  }

  @Override
  public Map<String, HtmlCode> explain() {
    return explain;
  }
}
} // class ends
