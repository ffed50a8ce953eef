/*
 * Adapts a ListModelIF into a Swing combo box model that can show a prompt item in gray. It
 * registers itself on the wrapped list model and forwards each of that model's events to its own
 * listeners. The selected item is kept apart from the list. The prompt is compared by identity,
 * and selecting it does not notify listeners. Most methods first call
 * ComponentFactoryProxy.checkThread, matching the class's confinement to the event dispatch
 * thread.
 */
package util.gui;

import java.awt.Color;
import java.awt.Component;
import java.io.Serializable;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.plaf.basic.BasicComboBoxEditor;

import util.concurrent.ThreadConfined;

@ThreadConfined("EDT")
@SuppressWarnings("unchecked")
public class ComboBoxModelImpl<T> implements ComboBoxModelIF<T>,
        ListDataListener, Serializable {

    /**
     * May be null when built with a null model. getSize then returns 0 and getElementAt returns
     * null.
     */
    private ListModelIF<T> listModel;

    private T prompt;

    /**
     * Tracked apart from prompt, so a null prompt still counts once set. setPrompt sets it and
     * removePrompt clears it.
     */
    private boolean hasPrompt;

    /**
     * Held here rather than in the list model, so the selection can be an object that is not in
     * the list.
     */
    private Object selected;

    /**
     * Copy-on-write, so listeners may register or unregister during a notification loop without
     * disturbing it.
     */
    private CopyOnWriteArrayList<ListDataListener> listeners;

    /**
     * Renders ordinary items. Renderer delegates every cell to it and replaces the result only for
     * the prompt.
     */
    private transient ListCellRenderer defaultRenderer;

    private transient ListCellRenderer renderer;

    private ComboBoxEditor editor;

    /**
     * Runs the ListModelIF constructor first, then replaces the gray-prompt Renderer with a plain
     * DefaultListCellRenderer. Combos built from a ListIF therefore draw the prompt like any other
     * item.
     */
    public ComboBoxModelImpl(ListIF<T> list) {
        this(list.getListModel());
        ComponentFactoryProxy.checkThread();
        defaultRenderer = new DefaultListCellRenderer();
        renderer = defaultRenderer;
    }

    public ComboBoxModelImpl(ListModelIF<T> model) {
        ComponentFactoryProxy.checkThread();
        listModel = model;
        listeners = new CopyOnWriteArrayList<ListDataListener>();
        // A null model skips listener registration and leaves defaultRenderer unset.
        if (model != null) {
            model.addListDataListener(this);
            defaultRenderer = model.renderer();
        }
        // Both are inner classes that read this model's prompt and selection.
        renderer = new Renderer();
        editor = new Editor();
    }

    /**
     * Wraps the collection in a new ListModelImpl, giving this combo its own list model.
     */
    public ComboBoxModelImpl(Collection<? extends T> collection) {
        this(new ListModelImpl(collection));
        ComponentFactoryProxy.checkThread();
    }

    @Override
    public void setPrompt(T item) {
        ComponentFactoryProxy.checkThread();
        prompt = item;
        hasPrompt = true;
    }

    @Override
    public void removePrompt() {
        ComponentFactoryProxy.checkThread();
        listModel.remove(prompt);
        hasPrompt = false;
    }

    @Override
    public boolean hasPrompt() {
        ComponentFactoryProxy.checkThread();
        return hasPrompt;
    }

    @Override
    public boolean isPrompt(Object item) {
        ComponentFactoryProxy.checkThread();
        return item == prompt;
    }

    @Override
    public T prompt() {
        ComponentFactoryProxy.checkThread();
        return prompt;
    }

    /**
     * Stores the selection, then fires evt to listeners unless the new item is the prompt by
     * identity, so selecting the prompt changes the selection silently.
     */
    public void setSelectedItem(Object item, ListDataEvent evt) {
        ComponentFactoryProxy.checkThread();
        selected = item;
        if (item != prompt) {
            notifyListeners(evt);
        }
    }

    @Override
    public void setSelectedItem(Object item) {
        ComponentFactoryProxy.checkThread();
        // The event covers the whole list: with 5 items the range is 0 to 4, and with an empty
        // list it is 0 to -1.
        setSelectedItem(item, new ListDataEvent(this,
                ListDataEvent.CONTENTS_CHANGED,
                0, getSize() - 1));
    }

    /**
     * Builds the same whole-list CONTENTS_CHANGED event as setSelectedItem(Object), for callers of
     * the two-argument form.
     */
    public ListDataEvent defaultEvent() {
        ComponentFactoryProxy.checkThread();
        return new ListDataEvent(this,
                ListDataEvent.CONTENTS_CHANGED,
                0, getSize() - 1);
    }

    /**
     * Every event reaches listeners through contentsChanged whatever its type, so an intervalAdded
     * from the list model arrives as a contents change carrying the same indices.
     */
    private void notifyListeners(ListDataEvent evt) {
        ComponentFactoryProxy.checkThread();
        for (ListDataListener listener : listeners) {
            listener.contentsChanged(evt);
        }
    }

    @Override
    public Object getSelectedItem() {
        ComponentFactoryProxy.checkThread();
        return selected;
    }

    @Override
    public int getSize() {
        ComponentFactoryProxy.checkThread();
        return listModel == null ? 0 : listModel.getSize();
    }

    @Override
    public Object getElementAt(int index) {
        ComponentFactoryProxy.checkThread();
        return listModel == null ? null : listModel.getElementAt(index);
    }

    /**
     * No thread check here, unlike most methods. The copy-on-write list accepts registration from
     * any thread.
     */
    @Override
    public void addListDataListener(ListDataListener l) {
        listeners.add(l);
    }

    @Override
    public void removeListDataListener(ListDataListener l) {
        listeners.remove(l);
    }

    @Override
    public void intervalAdded(ListDataEvent e) {
        ComponentFactoryProxy.checkThread();
        notifyListeners(e);
    }

    @Override
    public void intervalRemoved(ListDataEvent e) {
        ComponentFactoryProxy.checkThread();
        notifyListeners(e);
    }

    @Override
    public void contentsChanged(ListDataEvent e) {
        ComponentFactoryProxy.checkThread();
        notifyListeners(e);
    }

    /**
     * Assumes a non-null list model.
     */
    public boolean contains(T elem) {
        ComponentFactoryProxy.checkThread();
        return listModel.contains(elem);
    }

    @Override
    public ListCellRenderer renderer() {
        ComponentFactoryProxy.checkThread();
        return renderer;
    }

    @Override
    public ComboBoxEditor editor() {
        ComponentFactoryProxy.checkThread();
        return editor;
    }

    /**
     * Lets the default renderer prepare its component for every cell. Only when a prompt is set
     * and the value is that prompt does it return this gray label with the prompt text instead.
     */
    private class Renderer extends JLabel implements ListCellRenderer,
            Serializable {

        public Renderer() {
            setForeground(Color.gray);
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            ComponentFactoryProxy.checkThread();
            Component comp = defaultRenderer.getListCellRendererComponent(list,
                    value, index, isSelected, cellHasFocus);
            if (hasPrompt && value == prompt) {
                setText(value.toString());

                setForeground(Color.gray);
                comp = this;
            }
            return comp;
        }
    }

    /**
     * Turns the editor component's text gray whenever the current selection is the prompt. This
     * check does not consult hasPrompt.
     */
    private class Editor extends BasicComboBoxEditor implements ComboBoxEditor,
            Serializable {

        @Override
        public Component getEditorComponent() {
            ComponentFactoryProxy.checkThread();
            Component editor = super.getEditorComponent();
            if (getSelectedItem() == prompt) {
                editor.setForeground(Color.gray);
            }
            return editor;
        }
    }
}
