package talratia.classification;

import components.buttons.ButtonAction;
import components.edit.EditableRangeList;
import components.lists.Delete;
import components.lists.ListComponent;

import talratia.classes.ClassDef;
import talratia.classes.OneElement;
import talratia.classes.SingleClass;
import talratia.classes.Union;
import talratia.classes.ValueSet;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.ScrollPaneConstants;

import matrix.BaseVec;

import util.collections.DistinctElements;
import util.command.Command;
import util.concurrent.Background;
import util.concurrent.GuardedBy;
import util.concurrent.SmallGuiTask;
import util.concurrent.ToInvokeAtOnce;
import util.concurrent.ToInvokeLater;
import util.concurrent.ToSubmit;
import util.contract.PreCondition;
import util.gui.ButtonIF;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.ScrollPaneIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.gui.gridbag.Rendering;
import util.html.HtmlCode;

/**
 * It contains the GUI that allows creation of classes of values of a single
 * categorical variable. Values in one class will always be treated alike.
 */
public class ValuesInFactory implements Gui, Serializable, ValueSource {

    /**
     * Limit on number of classes.
     */
    private static final int MAX_CLASSES = 1000;

    /**
     * The variable for which the classes will be defined.
     */
    private final BaseVec variable;

    /**
     * The ranges of the given variable.
     */
    private final AtomicReference<EditableRangeList> ranges;

    /**
     * The values of the given variable.
     */
    private final AtomicReference<ListComponent<ValueSet, String>> values;

    public static final long serialVersionUID = 130408L;
    private final ClassTableSource classTableSource;
    private final boolean editing;

    /**
     * Creates a new instance of values in the given class list.
     * @param ctf the class table where the created classes are to be stored.
     * @param editing true if the class is only edited.
     * @param var  the variable in focus.
     */
    public ValuesInFactory(BaseVec var, ClassTableSource ctf,
    boolean editing) {
        // The class table is stored before the null check, so a null variable is rejected only
        // after this field is set; the check does not cover ctf.
        this.classTableSource = ctf;
        PreCondition.notNull("arg", var);
        // Both references stay empty until gui() builds the grid, so range() and values() return
        // null before the first call to gui().
        ranges = new AtomicReference<EditableRangeList>();
        values = new AtomicReference<ListComponent<ValueSet, String>>();
        variable = var;
        this.editing = editing;
    }

    /**
     * Returns the range object.
     *
     * @return the range object.
     */
    public EditableRangeList range() {
        return ranges.get();
    }

    /**
     * The number of rows displayed in the gui.
     */
    private static final int ROWS = 15;

    /**
     * The gui.
     */
    @GuardedBy("this") private GridBag grid;

    @Override
    public synchronized GridBag gui() {
        // The grid is built once, on first request, under this object's lock; later calls return
        // the same instance.
        if (grid == null) {
            grid = new GridFactory(new GuiBuilder()).create();
        }
        return grid;
    }

    private class GuiBuilder implements GridBuilder {

        @Override
        public void build(final GridBag grid) {
            ScrollPaneIF valueScroller = grid.create(ScrollPaneIF.class,
                    "valueScroller");
            // When editing, the value list starts without the variable's values; otherwise it is
            // filled from the variable.
            if (editing) {
                values.set(new ValueList(valueScroller, ROWS));
            } else {
                values.set(new ValueList(variable, valueScroller, ROWS));
            }
            // RangeGui gets the shared reference and the value list, so it must be created after
            // the value list is set.
            grid.add(new RangeGui(ranges, variable, values.get()).gui(),
                    0, 0);
            // Later rows are placed relative to the last row used by the range panel, so the
            // layout adapts to its height.
            int row = grid.lastRow();
            grid.addLabel(new HtmlCode().font("Arial", 14).text("Values"),
                    new Rendering(0, row + 1).setSize(3, 1).southwest());
            grid.add(valueScroller,
                    new Rendering(0, row + 2).setSize(3, 6).fillBoth());
            ButtonIF create =
                    grid.create(ButtonIF.class,
                    new ButtonAction("Create",
                    "Selected values and classes are combined to a single class",
                    new ListenerOfCreate()));
            grid.add(create, new Rendering(3, row + 2));
            ButtonIF cev =
                    grid.create(ButtonIF.class, new ButtonAction(
                    "Value = Class",
                    "Each distinct value becomes a class",
                    new CreateEveryValueListener()));
            grid.add(cev, "Value = Class", new Rendering(3, row + 3));
            cev.setEnabled(true);
            ButtonIF sv =
                    grid.create(ButtonIF.class, new ButtonAction(
                    "Shown = Class",
                    "Each shown value becomes a class",
                    new CreateShownValueListener()));
            grid.add(sv, "Shown = Class", new Rendering(3, row + 4));
            sv.setEnabled(true);
            valueScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            valueScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            // DeleteValue reads the value list in its constructor, so it must be created after
            // values is set.
            Delete<String> delete = new DeleteValue();
            grid.add(delete.trigger().gui(),
                    3, row + 5);
            grid.setEnabled(true);


        }
    }
    /**
     * This class creates a new class out of the selected values.
     */
    private class ListenerOfCreate implements Command {

        @ToInvokeLater
        @Override
        public void execute() {

//
// Step 1: gather all selected value sets
//
            Union union = new Union();
            // Selected value sets and selected classes are merged into one union; with nothing
            // selected the union stays empty and nothing changes.
            for (ValueSet set : values.get().selected()) {
                union.add(set);
            }
//
// Step 2: Add classes selected in class table
//
            int[] selectedClasses = classTableSource.getSelectedRows();
            for (int i : selectedClasses) {
                ClassDef cls = classTableSource.get(i);
                union.add(cls.set());
            }
//
// Step 3: create a new class with the union
//
            if (union.size() > 0) {
                SingleClass newCls = new SingleClass(variable, union);
//
// step 4: set the new class and remove old ones.
//
                values.get().removeSelected();
                classTableSource.replace(selectedClasses, newCls);
            }
        }
    }

    /**
     * Returns the set of distinct values in the variable. This is a
     * non-GUI method.
     *
     * @return the set of distinct values.
     */
    private Set<Number> distinct() {
        Set<Number> set = null;
        try {
            // Blocks until the distinct values are computed; a failure or interruption is logged
            // and ends the action with DontContinueException.
            set = new DistinctElements<Number>(variable,
                    variable.dim()).set().get();
            return set;
        } catch (ExecutionException ex) {
            ErrorLogger.log("Elements of variable not found ", ex);
            throw new DontContinueException();
        } catch (InterruptedException ex) {
            ErrorLogger.log("Elements of variable not found ", ex);
            throw new DontContinueException();
        }

    }

    /**
     * This class creates a class for each of the existing values and inserts
     * the class in the classification.
     */
    private class CreateEveryValueListener implements Command, Runnable {

        private final List<SingleClass> classList;

        public CreateEveryValueListener() {
            classList = new CopyOnWriteArrayList<SingleClass>();

        }

        @ToSubmit
        @Override
        public void execute() {
            // The selection is cleared in a small GUI task so that the work below can run off the
            // GUI thread.
            new SmallGuiTask() {

                @Override
                public void run() {
                    values.get().list().clearSelection();
                }
            };
//
// This is a non-GUI method.
//
            Set<Number> numbers = distinct();
            // A variable with more than MAX_CLASSES distinct values, for example 1001, produces no
            // classes; only a log entry is written.
            if (numbers.size() > MAX_CLASSES) {
                ErrorLogger.log("More than " + MAX_CLASSES + " classes!");
                return;
            }
//
// The classes are first collected in a temporary list.
//
            List<SingleClass> list = new ArrayList<SingleClass>();
            for (Number elem : numbers) {
                ValueSet singleton = new OneElement(elem);
                SingleClass cls = new SingleClass(variable, singleton);
                list.add(cls);
            }
            Collections.sort(list, SingleClass.comparator());
            classList.clear();
            classList.addAll(list);
            // Waits until run() has cleared the value list and added the classes, so the table
            // holds every value class when execute returns.
            Background.invokeAndWait(this);
        }

        @ToInvokeAtOnce
        @Override
        public void run() {
            // Runs on the GUI thread; the value list is emptied because every value now belongs to
            // a class.
            values.get().clear();
            classTableSource.addAll(classList);
        }
    }

    /**
     * This class creates a class for each of the shown values, clears the
     * value list and puts these classes into the classification.
     */
    private class CreateShownValueListener implements Command, Runnable {

        private final List<SingleClass> classList;

        public CreateShownValueListener() {
            classList = new CopyOnWriteArrayList<SingleClass>();
        }

        @Override
        @ToSubmit
        public void execute() {
            new SmallGuiTask() {

                @Override
                public void run() {
                    values.get().list().clearSelection();
                }
            };
            List<SingleClass> list = new ArrayList<SingleClass>();
            // Only the values now in the list become classes, one class per entry, including
            // entries left after deletions.
            for (ValueSet elem : values.get().asList()) {
                SingleClass cls = new SingleClass(variable, elem);
                list.add(cls);
            }
            Collections.sort(list, SingleClass.comparator());
            classList.clear();
            classList.addAll(list);
            // Waits until run() has emptied the value list and added the classes.
            Background.invokeAndWait(this);
        }

        @ToInvokeAtOnce
        @Override
        public void run() {
            values.get().clear();
            classTableSource.addAll(classList);
        }
    }

    /**
     * Removes the selected values from the value list.
     */
    private class DeleteValue extends Delete<String> {

        /**
         * This cache of values to delete is filled while the deletion takes
         * place.
         */
        @GuardedBy("this")
        private final List<String> toDelete;

        public DeleteValue() {
            super(values.get().list(), String.class,
                    "Delete value(s)");

            setToolTipText("Remove a value from the list (does not modify variable)");
            toDelete = new ArrayList<String>();
        }

        /**
         * Adds value to list of those to be deleted later.
         *
         * @param ix index of entry to be deleted.
         * @param item the value.
         * @return true, always.
         */
        @Override
        public synchronized boolean permitDelete(int ix, String item) {
            toDelete.add(item);
            return true;
        }

        @Override
        public synchronized void completeDeletion() {
            // Items are removed by their description text; the cache is then cleared so the next
            // deletion starts empty.
            for (String item : toDelete) {
                values.get().removeDescription(item);
            }
            toDelete.clear();
            // The list is sorted again after removal so its order matches what addAll produces.
            values.get().sort(ValueSet.comparator());

        }
    }

    @Override
    public ListComponent<ValueSet, String> values() {
        return values.get();
    }

    /**
     * Creates a class based on the given set.
     *
     * @param set the set of values.
     * @return the class definition.
     */
    public SingleClass create(ValueSet set) {
        return new SingleClass(variable, set);
    }

    @Override
    public void addAll(List<ValueSet> list) {
        // A LinkedHashSet drops duplicates of values already shown and keeps the order they were
        // first added, before the final sort.
        Set<ValueSet> newValues = new LinkedHashSet<ValueSet>();
        newValues.addAll(values().asList());
        newValues.addAll(list);
        // The list is cleared and refilled from the merged set, so each value appears once.
        values().clear();
        values().addAll(newValues);
        values().sort(ValueSet.comparator());
    }
}
