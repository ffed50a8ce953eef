/*
 * Holds the mixed model page. The constructor hands GuiCreator to Background.invokeAndWait to lay
 * out the buttons and an updatable model panel, which starts with an empty placeholder. 'Create
 * New Model' runs Creation, which on a background task refreshes the fixed effects regression and,
 * under the page lock, builds a new MixedModel from its results and the classifiers. It then swaps
 * that model's own GUI into the panel through Background.invokeLater. 'Show Table' reads the
 * current model through the synchronized model() and sets a MixedModelTable as the page output,
 * and MixedHelp supplies the texts behind the help button.
 */
package talratia.mixed;

import components.buttons.ButtonAction;

import talratia.Main;
import talratia.book.AbstractPageClass;
import talratia.book.HelpAction;
import talratia.book.Helper;
import talratia.book.Link;
import talratia.classification.Classifier;
import talratia.directory.Home;
import talratia.estimation.MethodPage;
import talratia.regression.InteractiveLinearRegression;
import talratia.regression.LinearRegression;
import talratia.regression.RegressionPage;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import util.command.Command;
import util.command.Task;
import util.concurrent.Background;
import util.concurrent.GuardedBy;
import util.concurrent.ToInvokeLater;
import util.gui.ButtonIF;
import util.gui.ComponentIF;
import util.gui.PanelIF;
import util.gui.UpdatablePanelIF;
import util.gui.gridbag.Rendering;
import util.html.HtmlCode;
import util.lists.AliasedList;

/**
 * Page for mixed model estimation. A mixed model is associated with the
 * regression page.
 */
public class MixedPage extends AbstractPageClass {
   /**
    * Classifier list passed to each MixedModel that Creation builds; the page keeps the reference
    * it was given.
    */
   private final AliasedList<Classifier> classifiers;
   /**
    * Panel showing the GUI of the current model.
    */
   private final AtomicReference<UpdatablePanelIF> modelPanel;
   /** The current mixed model. */
   @GuardedBy("this")
   private MixedModel model;
   /** The regression page is needed for fixed effects. */
   private final RegressionPage regressionPage;

   /**
    * The fields are set before GuiCreator runs, since the commands wired to its buttons use
    * regressionPage, classifiers and modelPanel.
    */
   public MixedPage(RegressionPage regressionPage, AliasedList<Classifier> classifiers) {
      this.regressionPage = regressionPage;
      this.classifiers = classifiers;
      // modelPanel starts empty and holds null until GuiCreator.run() reaches its set call;
      // Creation and ShowTable read it only later, through get().
      this.modelPanel = new AtomicReference<>();
      Background.invokeAndWait(new GuiCreator());
   }

   /**
    * Lays out the page on a grid: the create button at column 1 and help at column 2 of row 0, and
    * the model panel from (0,1) spanning 3 by 3 cells. Two blank labels follow, then 'Show Table'
    * and a link to MethodPage on the next rows in the last used column.
    */
   private class GuiCreator implements Runnable {

      @Override
      public void run() {
         // Task.create wraps Creation so that pressing the button runs its execute(); the button
         // is enabled from the start, so it can be pressed before any mixed model exists.
         ButtonAction create = new ButtonAction("Create New Model", "Create mixed model with auxiliary variables of fixed effects model", Task.create(new Creation()));
         create.setEnabled(true);
         ButtonIF button = gui().create(ButtonIF.class, create);
         gui().add(button, new Rendering(1, 0));

         ButtonIF help = gui().create(new HelpAction(new MixedHelp()));
         gui().add(help, new Rendering(2, 0));

         // The panel is stored before it is added and filled, and every later use goes through
         // modelPanel.get().
         modelPanel.set(gui().create(UpdatablePanelIF.class));
         gui().add((ComponentIF) modelPanel.get(), new Rendering(0, 1).setSize(3, 3));
         // An empty PanelIF fills the model area until Creation calls set with the new model's
         // GUI.
         modelPanel.get().add(gui().create(PanelIF.class));

         gui().addLabel(" ");
         gui().addLabel(" ");

         // lastCol is read after the blank labels are added, so 'Show Table' and the MethodPage
         // link line up under that column on the following rows.
         int col = gui().lastCol();
         ButtonAction tableShower = new ButtonAction("Show Table", "Show the estimates of parameters", Task.create(new ShowTable()));
         tableShower.setEnabled(true);
         gui().addNextRow(tableShower, col);

         gui().addNextRow(new Link(MethodPage.class), col);

         gui().pack();
         Dimension dim = new Dimension(400, 300);
         modelPanel.get().setPreferredSize(dim);
      }
   }

   /**
    * Creates the mixed model when button 'Create' is pressed.
    */
   private class Creation implements Command {

      /**
       * execute() only submits the work, so the regression update and model construction run on a
       * background task named 'Creation', not on the thread that calls the command.
       */
      @ToInvokeLater
      @Override
      public void execute() {
         Background.submit("Creation", new Callable<Boolean>() {

            @Override
            public Boolean call() {
               // The page lock covers both regression updates and the assignment of model, so
               // model() and hasNoModel() see either the previous model or the new one;
               // regression() must return an InteractiveLinearRegression, or the cast throws
               // ClassCastException.
               synchronized (MixedPage.this) {
                  ((InteractiveLinearRegression) regression()).forcedUpdateT();
                  ((InteractiveLinearRegression) regression()).updateT();
                  // forcedUpdateT and updateT run before results() is read, so the new model is
                  // built from the refreshed regression; it replaces any earlier model, which
                  // model() no longer returns.
                  model = new MixedModel(regression().results(), classifiers);
               }
               // The model is read again through model() into a final local so that the
               // invokeLater Runnable can capture it.
               final MixedModel createdModel = model();
               // The panel swap is handed to Background.invokeLater rather than done on the
               // background task.
               Background.invokeLater(new Runnable() {
                  @Override
                  public void run() {
                     // Replaces the placeholder, or the previous model's GUI, with the GUI of
                     // createdModel.
                     modelPanel.get().set(createdModel.gui());
                  }
               });
               // The result is always true; an exception from the cast or from building the model
               // ends call() before the panel update is scheduled.
               return true;
            }
         });
      }
   }

   /**
    * Returns the underlying fixed effects model.
    * @return the underlying fixed effects model.
    */
   public LinearRegression regression() {
      // Read from the regression page on every call, so Creation builds from whatever regression
      // model that page holds at the time.
      return regressionPage.model();
   }

   /**
    * Returns null until the first Creation has assigned a model; it synchronizes on the page, the
    * same lock Creation holds while replacing the model.
    */
   public synchronized MixedModel model() {
      return model;
   }

   /**
    * True until the first Creation finishes its synchronized block; after that it stays false,
    * because model is only ever set to a newly built MixedModel.
    */
   public synchronized boolean hasNoModel(){
      return model==null;
   }

   /**
    * Also used by name() and describe(), so the page name and its heading are the same text.
    */
   public String title() {
      return "Linear Mixed Model";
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
    * Shows the mixed model table.
    */
   private class ShowTable implements Command, Serializable {

      public static final long serialVersionUID = 190308L;

      @Override
      @ToInvokeLater
      public void execute() {
         // The page is looked up again from the book rather than taken from this instance, and
         // output is set only if the book has a MixedPage. While model() is still null,
         // MixedModelTable logs that the fixed part must be defined first and throws
         // DontContinueException, so no output is set.
         if (Main.book().page(MixedPage.class) != null) {
            Main.book().page(MixedPage.class).setOutput(new MixedModelTable(model()).gui().container());
         }
      }
   }

   /**
    * Fills three maps once in its constructor and returns those same maps from howTo(),
    * explainGui() and explain(); LinkedHashMap keeps the entries in the order they are put, which
    * is the order they are listed in.
    */
   private class MixedHelp implements Helper {

      private final Map<String, Object> howTo;
      private final Map<String, Object> explainGui;
      private final Map<String, Object> explain;

      public MixedHelp() {
         howTo = new LinkedHashMap<>();
         explainGui = new LinkedHashMap<>();
         explain = new LinkedHashMap<>();
         // An IOException from any step in this block ends the filling; entries put before it stay
         // in the maps and the remaining ones are absent.
         try {
            // The keys 'Create New Model' and 'Show Table' match the ButtonAction labels set in
            // GuiCreator.
            explainGui.put("Create New Model", new HtmlCode().text("Click this to create a new mixed model after the fixed effects regression model has changed. "
                    + "This is also necessary when you want to change classifications determining the effects or when changing the time variable in the model of time-varying random effects"));
            explainGui.put("Time Effects", new HtmlCode().text("Selects the variable used as time period in time effects. "
                    + "Time variable for time-varying effects is not selected here, but in a dialog opened by 'Models of Effects...'."));
            explainGui.put("Random Intercept", new HtmlCode().text("Selects classification determining random intercepts."));
            explainGui.put("Area Effects", new HtmlCode().text("Selects classification determining regional effects. "
                    + "Regional effects are independent by default. "
                    + "If correlations are not selected, area effects are identical with random intercepts. "
                    + "It is also possible to select exponentially decaying spatial correlations. "));
            explainGui.put("Time Varying", new HtmlCode().text("Selects the classification determining regions. "
                    + " You must always select  time variable in the definition of the models of effects (Press Models of Effects...). "));
            explainGui.put("Models of Effects...", new HtmlCode().text("Opens dialog for defining the correlation model, "
                    + " time variable of the time varying effects, and the coordinates of regions."));
            explainGui.put("Fit By", new HtmlCode().text("Selects the estimation method (ML,REML, and their variants ML-W and REML-W"
                    + " incorporating design weights."));
            explainGui.put("Fit", new HtmlCode().text("Starts the fitting of the model. "
                    + "A dialog shows current estimation results (See Estimation Dialog under 'Explain')."));
            explainGui.put("Show Table", new HtmlCode().text("Shows the estimation results as a table."));
            explainGui.put("To Domain Estimation", new HtmlCode().text("Shows the page for domain estimation."));

            // Unlike the HtmlCode entries, this value is a File, Help.pdf in the help subdirectory
            // of Home; the maps are typed Object so they can hold both kinds.
            explain.put("Mixed Model", new File(new Home().subdir("help"), "Help.pdf"));
            explain.put("ML, REML", new HtmlCode().text("ML attempts to find the maximum likelihood estimates of the parameters. "
                    + " REML (residual ML) is considered a better alternative."));
            explain.put("ML-W, REML-W", new HtmlCode().text("These algorithms introduce design weights to the estimation. Details are under 'Mixed Model'"));
            explain.put("Types of random effects", new HtmlCode().text("Talratia provides four types of random effects:"
                    + " random intercepts, area effects, time effects, and time-varying area effects. "
                    + " Area effects or random intercepts can be in a model together with time effects, but other combinations are not allowed."
                    + " It is simplest to associate random effects with domains, if possible. In variance estimation, this is required. If only point estimates are needed, it is possible to define random effects for classification different from the domain classification. "));

            // The 1e-8 criterion and the default of 500 iterations appear here as help text only;
            // nothing in this class applies them.
            explain.put("Convergence", new HtmlCode().text("The estimation algorithms are iterative. "
                    + " In each iteration, the parameters are recalculated using the data and previous values of the parameters. "
                    + " After hundreds of steps, the parameters should not change much. "
                    + " When the maximum of absolute changes is smaller than 1e-8, the algorithm is considered converged. "
                    + " However, the number of iterations cannot exceed current maximum number of iterations (default 500)."
                    + " If the algorithm has not converged before the number of iterations hits the maximum, the algorithm stops and the convergence criterion appears in red in the estimation dialog. "
                    + "You may edit the maximum number of iterations and restart the algorithm ('Continue') using the current parameter values."));

            explain.put("Convergence Problems", new HtmlCode().text("If the convergence criterion still exceeds the default (1e-8) after the iterations have stopped, the estimates are probably inaccurate. "
                    + "In particular, if the estimated variance of random effects is small and the algorithm has not yet converged, the estimated random effects may be too large. "
                    + "This can have some effect on domain estimates. "
                    + "If the estimated variance of random effects is really large, it may have been caused by outliers. "
                    + "If estimation fails with random intercepts, try area effects without spatial correlations."));

            explain.put("Numerical instability with large Y", new HtmlCode().text("If the range of Y is in tens of thousands, the mixed model fitting algorithm is not always numerically stable. "
                    + "Warning about singular matrix may be shown, but the calculations may also seemingly succeed. "
                    + "The Y variable should be scaled so that its values are smaller than 1000."));
            explain.put("Estimation Dialog", new HtmlCode().text("The dialog shows live estimation results that are updated during the estimation. "
                    + "The table of changes in parameters shows the proportional difference between current and previous value. "
                    + " Below the table there is information about the number of iterations and the convergence criterion. "
                    + " The current number of iterations cannot exceed the maximum number unless you edit the maximum. "
                    + " The algorithm runs until either the number of iterations hits the maximum or the convergence criterion is smaller than required. "
                    + "You may also pause the algorithm by 'Pause'. "
                    + " 'Close' closes the dialog and accepts the current values of parameters. "
                    + " If you have edited the criteria, clicking 'Continue' restarts the algorithm using the current estimates."));

            // Each howTo entry is a whole step list written as one string, with the steps numbered
            // inside the text.
            howTo.put("Fit the simplest mixed model", new HtmlCode().text("(1) Define first the fixed part by selecting a linear regression model. "
                    + " (2) Press 'Create New Model'. "
                    + " (3) Select the domain classification in menu 'Random intercept'. "
                    + " (4) Select 'Fit By' REML. "
                    + "(5) Press 'Fit'. "
                    + " A dialog appears showing the live results of estimation. "
                    + "The table shows how the parameters change during the iterations. "
                    + "Under the table, there are the current number of iterations and the convergence criterion. "
                    + "The algorithm stops when the number of iterations equals the maximum or when the convergence criterion is reached "
                    + "(See Explain estimation dialog for details). "
                    + " The estimates are accepted when you push 'Close'. "
                    + "Pressing 'Close' is necessary for domain estimation. "
                    + "By 'Show Table' you see a summary of the model. "
                    + "The fitted mixed model appears in the list of models on page 'Domain Estimation'."));
            howTo.put("Define spatial correlations", new HtmlCode().text("(1) Define first the fixed part by selecting a linear regression model. "
                    + " (2) Press 'Create New Model'. "
                    + " (3) Select the domain classification in menu 'Area effects'. "
                    + " (4) Select 'Models of Effects'. "
                    + "(5) In the appearing dialog, choose exponential correlations in the menu 'Correlations'. "
                    + "A new dialog opens.  "
                    + "Choose the data set of coordinates (menu 'Coordinate Data'). "
                    + "Select the name of x- and y-coordinate variables from menus. "
                    + "Press 'Accept'. "
                    + "NOTE: estimation of spatially correlated area effects seldom succeeds with Talratia."));
            howTo.put("Define time-varying area effects", new HtmlCode().text("Choose regional classification under 'Time-varying Area Effects' "
                    + "and then click 'Models of Effects'. "
                    + " Choose time correlations in the dialog and select the time variable."));
         } catch (IOException ex) {
         }
      }

      @Override
      public boolean hasFiles() {
         // Always true; explain holds the Help.pdf File entry.
         return true;
      }

      @Override
      public HtmlCode introduction() {
         // Built anew on each call, unlike the maps, which are filled once in the constructor.
         return new HtmlCode().text("Talratia provides simple linear mixed models for domain estimation. "
                 + " The fixed part of a mixed model is based on a linear regression model defined on the page Fixed Effects Model."
                 + " The random effects are used to describe differences between domains. "
                 + "They are often a better choice than fixed domain indicators, "
                 + "as only one parameter, the variance of the random effects, is estimated. "
                 + " Random effects can also describe differences between time periods. "
                 + " ")
                 .p().text(
                         "Korpela et al. (2007) have discussed the using of design weights in the fitting of a mixed model "
                         + "in order to reduce design bias in EBLUP. This approach is available in methods "
                         + "ML-W and REML-W (W=weighted).")
                 .p().bold("Reference")
                 .br()
                 .text(
                         "Korpela, K., Halme, H., L. Lindqvist, and S. Salo (2007). "
                         + " Estimation for domains and small areas under unequal probability sampling. "
                         + "Invited paper at SAE 2007 Conference, Pisa, Italy. ");
      }

      @Override
      public Object theory() throws IOException {
         // Declared to throw IOException, but it only returns fixed text that points to 'Explain'.
         return new HtmlCode().text("Mixed model is defined under 'Explain'.");
      }

      @Override
      public Map<String, Object> howTo() {
         // Returns the map itself, so changes a caller makes to it show up in later calls.
         return howTo;
      }

      @Override
      public Map<String, Object> explainGui() {
         return explainGui;
      }

      @Override
      public Map<String, Object> explain() {
         return explain;
      }
   }
}
