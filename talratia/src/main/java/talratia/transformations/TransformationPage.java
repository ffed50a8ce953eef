/*
 * Builds the Transformations page: a list of variables, a column of actions that work on the
 * selected variables, and the list of classifications made from them. The constructor creates
 * these parts. It passes the same variables object to the operations and to both constructor
 * arguments of Classifications. The grid itself is laid out only once, on the first call to gui().
 * The Tables button gives the current selections to VariableSheet, which builds its tables in the
 * background. The inner TransformationHelp holds the page's help texts.
 */
package talratia.transformations;

import components.buttons.ButtonAction;

import talratia.book.AbstractPageClass;
import talratia.book.HelpAction;
import talratia.book.Helper;
import talratia.book.Link;
import talratia.classification.Classifications;
import talratia.data.DataDefiner;
import talratia.data.Variables;
import talratia.regression.RegressionPage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import util.command.Command;
import util.command.Task;
import util.gui.ButtonIF;
import util.gui.GridBuilder;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Rendering;
import util.html.HtmlCode;

public class TransformationPage extends AbstractPageClass {

  /**
   * Number of rows the variable list is created with.
   */
  private static final int VARIABLE_ROWS = 15;
  private final VariablesForTransformations variables;
  private final Classifications classifications;
  private final Operations operations;
  private final AtomicBoolean guiReady;
  
  public TransformationPage(DataDefiner data) {
    variables = new VariablesForTransformations(data, VARIABLE_ROWS);
    // The variable list's component is built here, in the constructor, before build() places it
    // and reads its last column.
    variables.gui();
    operations = variables.operations(variables);
    // The same variables object fills both constructor arguments.
    classifications = new Classifications(variables, variables);
    classifications.listenToSample();
    // Starts false so that the first gui() call lays out the page.
    guiReady = new AtomicBoolean(false);
  }

  @Override
  public synchronized GridBag gui() {
    // compareAndSet switches guiReady from false to true only once, so the grid from super.gui()
    // is filled only on the first call and later calls just return it. Because the method is also
    // synchronized, two threads cannot both run build().
    if (guiReady.compareAndSet(false, true)) {
      new GuiBuilder().build(super.gui());
    }
    return super.gui();
  }

  /**
   * Lays out the page: the variable list at the top left, an action column to its right, the
   * classification list, then the Tables button and a link to the regression page, all added to
   * the grid handed in.
   */
  private class GuiBuilder implements GridBuilder {

    @Override
    public void build(GridBag grid) {
      grid.add(variables.gui(), 0, 0);
      // The action column goes one column past the variable list's last column; if lastCol()
      // returns 2, col is 3 and the later rows of buttons use that column too.
      int col = variables.gui().lastCol() + 1;
      GridBag variableMethods = new GridBag();
      variableMethods.addNextRow(new HelpAction(new TransformationHelp()), 0);
      variableMethods.add(operations.gui());
      variableMethods.addNextRow(classifications.simpleClassificationAction(), 0);
      // The classify action is disabled before its button is created from it, so the button starts
      // greyed out.
      classifications.classificationAction().setEnabled(false);
      ButtonIF classify = grid.create(ButtonIF.class,  classifications.classificationAction());
      // Put one row below the action column's current last row, anchored to the top of its cell
      // and stretched across the cell's width.
      variableMethods.add(classify, "classify",
              new Rendering(0, variableMethods.lastRow() + 1).north().fillHorizontal());
      // The action column sits at row 1 in column col, one row below the variable list, which was
      // added at row 0.
      grid.add(variableMethods, col, 1);
      grid.add(classifications.gui());
      // The variables object serves as both the data list and the variable list. VariableSheet
      // reads the selections when the button fires, not now, and Task.create wraps it as the
      // button's command.
      Command makeTables = Task.create(new VariableSheet(variables, variables, classifications.list()));
      grid.addNextRow(new ButtonAction("Tables",
              "Shows tables for selected variables and classifications",
              makeTables), col);
      grid.addNextRow(new Link(RegressionPage.class), col);
      // Packs only after every component is in place, so the grid is sized to its final contents.
      grid.pack();
    }
  }

  public Classifications classifications() {
    return classifications;
  }

  public Variables variables() {
    return variables;
  }
  
  public void sortVariables() {
    variables.updateModel();
    // The model is updated first so that the sort works on its refreshed contents.
    variables.sort();
  }

  public String title() {
    return "Transformations";
  }

  @Override
  public void describe() {
    addTitle(title());
  }

  @Override
  public String name() {
    return title();
  }

  public RenameVariable renameVariable() {
    // Looks up the rename operation by its class among the operations made from the variables.
    return operations.operation(RenameVariable.class);
  }

  public DeleteVariable deleteVariable() {
    // Looks up the delete operation by its class, in the same way as renameVariable().
    return operations.operation(DeleteVariable.class);
  }
  
  public Operations operations() { return operations; }
  
  /**
   * Supplies the page's help: an introduction, a theory section and three maps of titled HTML
   * texts. Each map is a LinkedHashMap, so its topics come out in the order they are put in the
   * constructor. The getters return these same map objects, not copies.
   */
  private class TransformationHelp implements Helper {

    private final Map<String,HtmlCode> howTo;
    private final Map<String,HtmlCode> explainGui;
    private final Map<String,HtmlCode> explain;
    
    public TransformationHelp() {
      howTo = new LinkedHashMap<String,HtmlCode>();
      explainGui = new LinkedHashMap<String, HtmlCode>();
      explain = new LinkedHashMap<String, HtmlCode>();
      explainGui.put("Variables of Sample and Population", new HtmlCode().text("Use the check boxes to select the data "
              + "sets where transformation is applied. When 'Sample' is checked, only sample variables are shown.  " +
              "Some of these variables, such as the study variable, are not necessarily in population.  " +
              "When both check boxes are checked, the list shows variables common to sample and population.  " +
              "You should usually apply classification simultaneously in both data sets." +
              "Variables can be renamed independently in each data set."));
      explainGui.put("Rename", new HtmlCode()
        .text("Renames the selected variable or classification.  This is useful if sample and population variable have"
              + "different names. This operation does not change the name permanently on disk. "));
      explainGui.put("Delete", new HtmlCode().text("Applied in the list of variables, this removes the selected " +
              "variables from variable lists shown in Talratia.  Files of the Talratia data sets are deleted, " +
              "but the original data set is not affected.  Delete button associated with the list of classifications " +
              "removes the selected classifications."));
      explainGui.put("Classify!", new HtmlCode().text("Classifies the selected variable so that each distinct value "
              + "defines a class. With continuous variables there may be too many classes. " +
              " 'Classify' provides grouping of values. "));
      explainGui.put("Classify...", new HtmlCode().text("Opens a dialog for grouping values into classes. " +
              "Values can be grouped and labels are editable. More help is found in the dialog."));
      howTo.put("Classify each Distinct Value to a Class", new HtmlCode().text("Select a variable, click 'Classify!' and a " +
              "classification appears in the list of classifications. "
              + " Each class represents a distinct value of the variable. "
              + " This is recommended only for variables with few values. The list of classifications will contain name C(v),"
              + " where v is the name of your variable. "
              + " It is later used in definition of domains and in the definition of random effects."));
      howTo.put("Classify", new HtmlCode().text("Select a variable and click 'Classify'.  A large dialog appears."
              + " More help is found in the dialog.  When the classification is ready, check it by 'Check' and "
              + "click 'Accept'.  After the dialog closes, the classification should be in the list of classifications "
              + "with name C(v), where v is the name of your variable. "));
      howTo.put("Create Indicators", new HtmlCode().text("Select a classification and click 'Indicators'."));
      howTo.put("Cross classify", new HtmlCode().text("Select two or more classifications while keeping shift key pressed' " +
              "and click 'Classify'.  New classification should appear in the list of classifications."));
      explainGui.put("Classification dialog", new HtmlCode().text("Dialog opened by 'Classify...' contains definitions " +
              "of groups of values. Ranges can be defined. Values are grouped into classes " +
              "and labels can be edited."));
      explainGui.put("Cross Classify", new HtmlCode().text("Cross classifies selected single- or cross-classifications. Each "
              + "combination of classes becomes a cell in the created cross tabulation. "
              + " The dimension of the table is bounded by available memory and "
              + "no more than a million classes are allowed. "));
      explain.put("Cross classification", new HtmlCode().text("Cross classification is based on using all possible combinations of classes in different classifications. "
              + " For example, if classification A contains classes a and b and another classification C contains classes c and d, then "
              + "the cross-classification of A and C contains four classes (a,c), (a,d), (b,c) and (b,d). Cross-classification corresponds to cross tabulation. "));
      explainGui.put("Edit", new HtmlCode().text("Opens dialog for the selected classification. You can change "
              + "grouping of values or edit labels."));
      // A second put under the key "Rename" replaces the text stored earlier. The key keeps its
      // first position in the LinkedHashMap.
      explainGui.put("Rename", new HtmlCode().text("Changes the name of the selected classification.  " +
              "The new name appears in lists on other pages."));
      explainGui.put("Indicators", new HtmlCode().text("Creates indicators for classes "
              + "in the selected classification. All classes are included."));
      explainGui.put("Tables", new HtmlCode().text("Joint and marginal distributions of selected variables and classes are presented in several tables "));
    }

    @Override
    public HtmlCode introduction() {
      // A new HtmlCode is built on each call; theory() works the same way.
      HtmlCode description = new HtmlCode().text("Transformations include classification and renaming of variables. "+
              "Indicators of classes can be created from a classification. Domain indicators may be useful " +
              "in a linear regression model. Tables can be created to study the marginal and joint distributions of variables. ");
      return description;
    }

    @Override
    public HtmlCode theory() {
      return new HtmlCode()
              .text("Classification is used to create indicator variables and to define the domains. Talratia checks "
              + "that the classes cover all values and each observation is classified into one class. In the simplest case, "
              + "each distinct value is treated as a separate class. Grouping of values is also possible.")
              .p()
              .text("An indicator of a class equals 1 when the observation belongs to the class and 0 otherwise. Indicator can be used as " +
      "a study variable (y variable). More commonly, indicators are used as auxiliary variables. If the level of the study variable varies between domains," +
      " domain indicators are often used as domain-specific intercepts in a regression model. " +
      "Talratia creates indicators for every class in a classification. Therefore the indicators are linearly dependent: their sum equals the constant vector 1. " +
      "If all indicators are to be included in a regression model, the constant (1) should be removed. Mixed model is an alternative to fixed indicators");
    }

    @Override
    public boolean hasFiles() {
      // This help has no files attached.
      return false;
    }

    @Override
    public Map<String,HtmlCode> howTo() {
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
}
