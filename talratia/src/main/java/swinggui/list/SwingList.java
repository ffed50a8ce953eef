/*
 * A typed JList over a ListModelIF. It keeps the model in its own field alongside JList's and
 * installs the model's cell renderer. It also offers type-filtered reads of the selection and
 * selection by the elements' string forms. Most selection getters and setters call
 * ComponentFactoryProxy.checkThread before delegating to JList.
 */
package swinggui.list;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.ListModel;

import util.concurrent.ThreadConfined;
import util.gui.ComponentFactoryProxy;
import util.gui.ListIF;
import util.gui.ListModelIF;
import util.gui.UserInvokes;

@SuppressWarnings("serial")
public class SwingList<T> extends JList implements ListIF<T> {

    /**
     * Stays null after the no-argument constructor until setModel is called. getListModel returns
     * this field.
     */
    @ThreadConfined("EDT")
    private ListModelIF<T> model;

    public SwingList() {}

    public SwingList(final ListModelIF<T> model) {
        super(model);

        ComponentFactoryProxy.checkThread();
        this.model = model;

        setCellRenderer(model.renderer());
    }

    /**
     * Installs the model in JList through the raw ListModel overload, then records it here and
     * swaps in the model's renderer. This keeps JList's model, this field and the renderer in
     * step.
     */
    public void setModel(final ListModelIF<T> model) {
        ComponentFactoryProxy.checkThread();
        setModel((ListModel) model);
        synchronized (this) {
            this.model = model;
        }
        setCellRenderer(model.renderer());
    }

    // Only on the event dispatch thread.
    public <S extends T> S getSelectedValue(final Class<S> type) {
        ComponentFactoryProxy.checkThread();
        final Object selected = getSelectedValue();
        // Stays null when nothing is selected or when the selected value is not an instance of
        // type.
        S cast = null;
        if (type.isInstance(selected))
            cast = type.cast(selected);
        return cast;
    }

    // Only on the event dispatch thread.
    public <S extends T> List<S> getSelectedValues(final Class<S> type) {
        ComponentFactoryProxy.checkThread();
        final Object[] values = getSelectedValues();
        final List<S> instances = new ArrayList<S>();
        // Values of other types are dropped rather than failing. The result keeps JList's
        // ascending-index order and is empty when nothing is selected.
        for (final Object value : values)
            if (type.isInstance(value))
                instances.add(type.cast(value));
        return instances;
    }

    public void setSelectedName(final String name) {
        setSelectedNames(Arrays.asList(name));
    }

    public void setSelectedNames(final List<String> names) {
        ComponentFactoryProxy.checkThread();

        final List<Integer> indexes = new ArrayList<Integer>();

        // Every element whose toString is in names is selected, so repeated elements all match.
        // For elements [a, b, a] and names [a], the indices become [0, 2]. Names with no match are
        // ignored.
        for (int k = 0; k < getModel().getSize(); k ++) {
            if (names.contains(getModel().getElementAt(k).toString()))
                indexes.add(k);
        }

        int[] array = new int[indexes.size()];
        for (int i = 0; i < indexes.size(); i ++)
            array[i] = indexes.get(i);

        // If no element matched, the empty array clears the existing selection.
        setSelectedIndices(array);
    }

    /** {@inheritDoc} */
    public ListModelIF<T> getListModel() {
        // Unlike the other accessors, this does no thread check.
        return model;
    }

    public int getSelectedIndex() {
        ComponentFactoryProxy.checkThread();
        return super.getSelectedIndex();
    }

    public int[] getSelectedIndices() {
        ComponentFactoryProxy.checkThread();
        return super.getSelectedIndices();
    }

    public Object getSelectedValue() {
        ComponentFactoryProxy.checkThread();
        return super.getSelectedValue();
    }

    public void setSelectedIndex(final int index) {
        ComponentFactoryProxy.checkThread();
        super.setSelectedIndex(index);
    }

    public void setSelectedIndices(final int[] indices) {
        ComponentFactoryProxy.checkThread();
        super.setSelectedIndices(indices);
    }

    @UserInvokes
    public void setSelectedValue(final Object anObject, final boolean shouldScroll) {
        ComponentFactoryProxy.checkThread();
        super.setSelectedValue(anObject, shouldScroll);
    }

    /**
     * Same as the functions in the Originator interface.
     */
    public boolean isBusy() {
        // Busy state is not tracked. isBusy always returns false, and the four methods below do
        // nothing.
        return false;
    }

    public void busy(final Object object) {
    }

    public void idle(final Object object) {
    }

    public void waitIdle() {
    }

    public void clearBusy() {
    }

    public void useMouse(final MouseEvent evt) {
        // Replays the event through this list's own mouse-event processing, so its mouse listeners
        // receive it.
        processMouseEvent(evt);
    }
}
