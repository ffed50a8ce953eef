package talratia.classification;

import components.buttons.ButtonAction;
import components.edit.EditableString;
import components.lists.ListComponent;

import talratia.Main;
import talratia.classes.ClassDef;
import talratia.classes.SingleClass;
import talratia.classes.ValueSet;
import talratia.data.DatasetIF;

import java.awt.Insets;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import matrix.BaseVec;

import util.command.Command;
import util.command.ParameterizedCommand;
import util.concurrent.GuardedBy;
import util.contract.PreCondition;
import util.gui.ButtonIF;
import util.gui.Closer;
import util.gui.DialogIF;
import util.gui.DialogModel;
import util.gui.EditorPaneIF;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.PanelIF;
import util.gui.TableIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.gui.gridbag.Rendering;
import util.html.HtmlCode;
import util.lists.DerivedList;
import util.name.MutableName;

/**
 * Creates a classification, {@link SingleClassification}.
 */

public class ClassificationFactory implements Gui, Serializable, ClassificationCreator, ClassCreator
{

    /**
     * Variable X that this classification is made of.
     */
    private final BaseVec variable;

    /** GUI build matrix. */
    @GuardedBy("this")
    private GridBag grid;

    /** Name of this classification. */
    private final EditableName name;

    /** Builder of this GUI. */
    private final GridBuilder builder;

    /** Serialization version identifier. */
    public static final long serialVersionUID = 190308L;

    /** Handles values of {@link #variable}. */
    private final ValuesInFactory values;

    /** Handles classes of {@link #variable}. */
    private final ClassesInFactory classes;

//========================================================================================================================

    /**
     * Builds a classification factory.
     * 
     * @param existingNames Names present in the set of classifications.
     * @param data Data to report, not null.
     * @param variable Variable to classify, not null.
     * @param acceptance What to execute if classification is accepted.
     * @param rejection What to execute if classification is rejected.
     * @param closing What to execute when this factory is closed.
     */

    public ClassificationFactory(List<MutableName> existingNames, DatasetIF data, BaseVec variable,
        ParameterizedCommand<SingleClassification> acceptance, Command rejection, Command closing)
    {
        // Starts from a NullClassifier with editing false, so the factory opens with no predefined
        // classes and the result is added as a new classification.
        this(new NullClassifier(), existingNames, data, variable, acceptance, rejection, closing, false);
    }

    //---------------------------------------------------------------------------------------------------------------------

    /**
     * Builds a classification factory.
     * 
     * @param clf Classification to start from.
     * @param existingNames Names present in the set of classifications.
     * @param data Data to report, not null.
     * @param variable Variable to classify, not null.
     * @param acceptance What to execute if classification is accepted.
     * @param rejection What to execute if classification is rejected.
     * @param closing What to execute when this factory is closed.
     * @param editing Whether an existing classification is edited.
     */

    public ClassificationFactory(Classifier clf, List<MutableName> existingNames, DatasetIF data, BaseVec variable,
        ParameterizedCommand<SingleClassification> acceptance, Command rejection, Command closing, boolean editing)
    {
        // Only these three are checked; clf and the commands are passed on as given and may be
        // null here.
        PreCondition.notNull("arg", existingNames, data, variable);
        // The names are read through toShortString, so the avoided list holds short strings, not
        // MutableName objects; the wrapper blocks changes through this reference.
        List<String> avoidedNames = Collections.unmodifiableList(new DerivedList<MutableName, String>(existingNames, String.class)
            .by("toShortString"));
        // Starts from the default name derived from the variable; the editing constructor
        // overwrites it afterwards with the edited classification's name.
        this.name = new EditableName(SingleClassification.defaultName(variable), avoidedNames);
        this.variable = variable;
        // The builder is always created with null, so its clf field never holds an existing
        // classification.
        this.builder = new GuiBuilder(null);
        // Classes are built before values because ValuesInFactory takes the classes handler in its
        // constructor.
        this.classes = new ClassesInFactory(clf, name, data, variable, acceptance, rejection, closing, editing);
        this.values = new ValuesInFactory(variable, this.classes, editing);
        // Closes the mutual reference: classes needs values, but values could only be created
        // after classes, so it is set afterwards.
        this.classes.setValues(values);
    }

    //---------------------------------------------------------------------------------------------------------------------

    /**
     * Builds a classification factory.
     * 
     * @param existingNames Names present in the set of classifications.
     * @param clf Classification being edited, not null.
     * @param acceptTask What to execute if classification is accepted.
     * @param rejection What to execute if classification is rejected.
     * @param closing What to execute when this factory is closed.
     */

    public ClassificationFactory(List<MutableName> existingNames, SingleClassification clf,
        ParameterizedCommand<SingleClassification> acceptTask, Command rejection, Command closing)
    {
        // The edited classification's own name is removed from the avoided names, so keeping the
        // current name unchanged is not treated as a clash.
        this(clf, filteredNames(existingNames, clf.name()), clf.data(), clf.variable().toVec(), acceptTask,
            rejection, closing, true);
        // Runs after this(...) has set the default name; replaces it with the current short name
        // of the edited classification.
        name.set(clf.name().toShortString());
    }

    //---------------------------------------------------------------------------------------------------------------------

    /*
     * Returns <code>existingNames</code> where <code>clfName</code> is removed.
     */

    private static List<MutableName> filteredNames(List<MutableName> existingNames, MutableName clfName)
    {
        // Copies the list so the caller's list is not changed by the removal.
        List<MutableName> exist = new ArrayList<MutableName>(existingNames);
        // Removes only the first element equal to clfName; if it is absent, the copy is returned
        // unchanged.
        exist.remove(clfName);
        return exist;
    }

    //=====================================================================================================================

    /**
     * {@inheritDoc}
     */

    @Override
    public synchronized GridBag gui()
    {
        // The grid is built once, on first call, and reused afterwards; synchronized keeps two
        // threads from building two grids.
        if (grid == null)
        {
            grid = new GridFactory(builder).create();
        }
        return grid;
    }

    //=====================================================================================================================
    // INNER CLASSES
    //=====================================================================================================================

    /**
     * Builds the GUI of this factory.
     */

    private class GuiBuilder implements GridBuilder
    {

        /** Existing classification or null (if not editing). */
        private final SingleClassification clf;

        //-----------------------------------------------------------------------------------------------------------------

        /**
         * Builds the GUI builder.
         * 
         * @param clf Existing classification or null.
         */

        public GuiBuilder(SingleClassification clf)
        {
            this.clf = clf;
        }

        //-----------------------------------------------------------------------------------------------------------------

        /**
         * {@inheritDoc}
         */

        @Override
        public void build(GridBag grid)
        {
            // The help button sits in column 4 of the top row, to the right of the title, which
            // spans columns 0 to 3.
            ButtonIF help = grid.create(new ButtonAction("Help", "Show help", new HelpAction()));
            grid.add(help, 4, 0);
            grid.add(name.gui(), 0, 1);

            // The title spans four columns of row 0, which keeps column 4 free for the help
            // button.
            grid.addLabel(new HtmlCode().font("Arial", 18).text("Classification of " + variable.nameString()),
                new Rendering(0, 0).setSize(4, 1).fillBoth());

            // A blank row with zero vertical weight separates the name row from the value list
            // without taking extra height.
            grid.addLabel(" ", new Rendering(0, 2).fillBoth().setWeightY(0));
            grid.add(values.gui(), 0, 3);
            // The class panel starts at column 4, row 6, to the right of and below the value panel
            // at column 0, row 3.
            grid.add(classes.gui(), 4, 6);
        }

    }

    //=====================================================================================================================

    /**
     * Action to show instructions.
     */

    private class HelpAction implements Command
    {
        //-----------------------------------------------------------------------------------------------------------------

        /**
         * Returns text of instructions.
         */

        private HtmlCode instructions()
        {
            // Each call builds a new HtmlCode, so every opening of help gets fresh text.
            HtmlCode intro = new HtmlCode();
            intro.font("Arial", 14).bold("Instructions");
            intro.font("Arial", 12).br();

            intro
                .text("To add ranges to the list 'Values', write text such as '1..4,5..7' to the field 'Ranges'. and click 'OK'.  "
                + "In each range, '..' or '...' separates the end points. With '..' the range is closed and with '...' "
                + "the right end point is not included in the range. For example, '1..2' is [1,2] and '1...2' is [1,2). "
                + "Ranges are separated by commas and blanks are not necessary. "
                + "When the ranges appear in the list below, you can remove ranges by 'Delete' "
                + "and  create classes from each remaining range by clicking 'Shown=Class'.").p();

            intro.text("To create a simple class, select a value or a range from the list at left and push 'Create'.  ");
            intro.text("The created class appears in the list of classes and the value is removed from the value list.  ");
            intro.text("'Remove' removes a class and restores the value.  ");

            intro
                .p()
                .text(
                    "By Ctrl-click (hold 'Ctrl' while clicking) you select several values.  ");
            intro.text("Existing classes can also be included in the created class.  ");

            intro.text("Each distinct value becomes a class by 'Value = Class'. ");
            intro.text("Clicking 'Shown=Class' creates a class for each value, range or a number, in the list. ");

            intro.text("A class is edited by 'Edit'; in appearing dialog, values can be removed from the class.  ");

            intro
                .text("Default label of a class contains the definition of the class. Indices are used if you click 'Label = Index'.  ");
            intro
                .p()
                .text(
                    "Check the validity of classification by 'Check' and create the classification by 'Accept and Close'.");

            // Wraps the text at about 80 characters, measured against the main frame.
            intro.linebreak(80, Main.frame());

            return intro;
        }

        //-----------------------------------------------------------------------------------------------------------------

        /**
         * {@inheritDoc}
         */

        @Override
        public void execute()
        {
            // Each help opening builds its own GridBag and dialog; nothing is kept between
            // openings.
            GridBag grid = new GridBag();
            HtmlCode intro = instructions();

            EditorPaneIF introduction = grid.create(intro);
            PanelIF introductionPanel = grid.create(PanelIF.class, "introduction");
            introductionPanel.add(introduction);
            // The text panel spans 3 columns and 10 rows from column 4; the close button goes in
            // row 10 below it.
            grid.add(introductionPanel, "introduction",
                new Rendering(4, 0).setSize(3, 10).setInsets(new Insets(10, 10, 10, 10)));

            ButtonIF close = grid.create(ButtonIF.class, "Close");
            close.setToolTipText("Close this dialog");
            grid.add(close, new Rendering(4, 10).fillHorizontal().south());
            // Packs once every component has been added, so the dialog size is worked out from the
            // full content.
            grid.pack();

            DialogModel dialogModel = new DialogModel(null, "Help", grid);
            DialogIF dialog = grid.create(dialogModel);
            // The close button only hides or disposes of this dialog through Closer; it does not
            // act on the factory.
            close.addActionListener(new Closer(dialog));
            dialog.setVisible(true);
        }
        //-----------------------------------------------------------------------------------------------------------------

    }

    //=====================================================================================================================

    /**
     * Returns the list of values.
     */

    public ListComponent<ValueSet, String> values()
    {
        return values.values();
    }

    //=====================================================================================================================

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ClassDef> classes()
    {
        return classes.classes();
    }

    //=====================================================================================================================

    /**
     * Returns the table of classes.
     */
    public TableIF classTable()
    {
        return classes.classTable();
    }

    //=====================================================================================================================

    /**
     * {@inheritDoc}
     */
    @Override
    public SingleClass create(ValueSet set)
    {
        // Every class made here belongs to the variable given to this factory, whatever value set
        // is passed.
        return new SingleClass(variable, set);
    }

    //=====================================================================================================================

    /**
     * {@inheritDoc}
     */
    @Override
    public EditableString name()
    {
        return name;
    }

    //=====================================================================================================================

    /**
     * {@inheritDoc}
     */
    @Override
    public SingleClassification create()
    {
        // The classification is built by the classes handler, which holds the acceptance,
        // rejection and closing commands.
        return classes.create();
    }

    //=====================================================================================================================

}
