/*
 * Shows the values of one class in a dialog and lets the user move selected values back out of
 * that class. The class is read from the shared class list at a fixed index when the object is
 * constructed. gui() builds the dialog once, filling a scroll pane with the class's values and
 * wiring the Remove and Close buttons. Remove returns values to the shared value pool and then
 * either rebuilds the class at that index from what remains or deletes it. Close both closes the
 * dialog and runs the caller's close action.
 */
package talratia.classification;

import components.buttons.ButtonListener;
import components.lists.ListComponent;

import talratia.classes.ClassDef;
import talratia.classes.SingleClass;
import talratia.classes.Union;
import talratia.classes.ValueSet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import util.collections.ListContainer;
import util.command.Command;
import util.concurrent.ToInvokeLater;
import util.gui.ButtonIF;
import util.gui.Closer;
import util.gui.DialogIF;
import util.gui.DialogModel;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.ScrollPaneIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.gui.gridbag.Rendering;

/**
 * Brief info displaying a single class and its content.
 */
public class ClassShow implements Gui {

    private final ClassCreator creator;
    private final ListContainer<ClassDef> classes;
    private final ClassDef cls;
    private final int index;
    private final ListContainer<ValueSet> values;
    private final Command closeAction;

    /**
     * This is set only inside the builder, so the remove listener depends on gui() having been
     * called first; the reference lets the inner listener reach a component that is created later.
     */
    private final AtomicReference<ListComponent<ValueSet, String>> allValues;

    private GridBag grid;

    public ClassShow(ClassCreator creator, ListContainer<ClassDef> classes, int index, ListContainer<ValueSet> values, Command closeAction) {
        this.creator = creator;
        this.classes = classes;
        // The class is read once here; its label is later taken from this snapshot, even after the
        // entry at index has been replaced.
        this.cls = classes.get(index);
        this.index = index;
        this.values = values;
        this.closeAction = closeAction;
        allValues = new AtomicReference<>();
    }

    @Override
    public synchronized GridBag gui() {
        // Lazy creation under the method lock means the dialog is built at most once per instance,
        // however often gui() is called.
        if (grid == null) {
            grid = new GridFactory(new GuiBuilder()).create();
        }
        return grid;
    }

    private class GuiBuilder implements GridBuilder {

        @Override
        public void build(GridBag grid) {
            ScrollPaneIF scroller = grid.create(ScrollPaneIF.class);
            grid.add(scroller, new Rendering(0, 0).setSize(2, 2).setIpadx(100).setIpady(100));

            ButtonIF remove = grid.create(ButtonIF.class, "Remove");
            remove.setToolTipText("Remove value(s) from this class");
            grid.add(remove, new Rendering(2, 0).fillHorizontal().south());
            ButtonIF close = grid.create(ButtonIF.class, "Close");
            close.setToolTipText("Close this dialog");
            grid.add(close, new Rendering(2, 1).fillHorizontal().south());
            grid.add(close, "close", new Rendering(2, 1).setFill("HORIZONTAL").setAnchor("SOUTH"));

            grid.pack();

            allValues.set(new ValuesOfClass(cls, scroller));
            DialogModel dialogModel
                    = new DialogModel(null, "Values included in a class", grid);
            DialogIF dialog = grid.create(dialogModel);
            close.addActionListener(new Closer(dialog));
            close.addActionListener(
                    new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            closeAction.execute();
                        }
                    });
            remove.addActionListener(new RemoveListener());
            dialog.setVisible(true);
        }
    }

    private class RemoveListener extends ButtonListener {

        /**
         * The removed elements are added again to the list of values.
         */
        @Override
        @ToInvokeLater
        public void execute(ActionEvent e) {
            List<ValueSet> selected = allValues.get().selected();
            if (!selected.isEmpty()) {
                allValues.get().removeSelected();
                // Removed values go back into the shared pool, and the pool is then resorted with
                // the value-set comparator.
                values.addAll(selected);
                values.sort(ValueSet.comparator());

                List<ValueSet> remaining = allValues.get().asList();
                // A class left with no values is removed from the list; otherwise a new class is
                // built from a union of the remaining value sets and keeps the old label. For
                // example, removing 2 of 3 values leaves a class built from the single remaining
                // value set.
                if (remaining.isEmpty()) {
                    classes.remove(classes.get(index));
                } else {
                    Union union = new Union((Collection) remaining);
                    SingleClass newCls = creator.create(union);
                    newCls.setLabel(cls.label());
                    classes.set(index, newCls);
                }
            }// end if
        }
    }

}
