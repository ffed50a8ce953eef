/*
 * A JComboBox over a ComboBoxModelIF that takes its renderer from the model and can show a
 * greyed-out prompt until the first selection. It can also select an item by its displayed or
 * short name. The selection getters and setters call ComponentFactoryProxy.checkThread before
 * delegating to JComboBox.
 */
package swinggui.list;

import talratia.exception.ErrorLogger;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;

import util.gui.ComboBoxIF;
import util.gui.ComboBoxModelIF;
import util.gui.ComponentFactoryProxy;
import util.name.MutablyNamed;

@SuppressWarnings("serial")
public class SwingComboBox extends JComboBox implements ComboBoxIF {

    public SwingComboBox(final ComboBoxModelIF model) {
        super(model);

        setRenderer(model.renderer());

        // This listener turns the text black on any item event, including those fired by the
        // prompt selection just below.
        addItemListener(new Listener());

        // The prompt is shown greyed out until the user selects an item.
        if (model.hasPrompt()) {
            setSelectedItem(model.prompt());
            // Grey is set after the prompt is selected, so the listener run by that selection
            // cannot leave the text black.
            setForeground(Color.gray);
        }
    }

    public SwingComboBox(final String text) { }

    // Methods in JComboBox and its superclasses.
    public int getSelectedIndex() {
        ComponentFactoryProxy.checkThread();
        return super.getSelectedIndex();
    }

    public Object getSelectedItem() {
        ComponentFactoryProxy.checkThread();
        return super.getSelectedItem();
    }

    public Object[] getSelectedObjects() {
        ComponentFactoryProxy.checkThread();
        return super.getSelectedObjects();
    }

    public void setSelectedIndex(final int anIndex) {
        ComponentFactoryProxy.checkThread();
        super.setSelectedIndex(anIndex);
    }

    public final void setSelectedItem(final Object anObject) {
        ComponentFactoryProxy.checkThread();
        super.setSelectedItem(anObject);
    }

    /**
     * Scans the model in index order and selects the first element whose toString equals name or,
     * for a MutablyNamed element, whose short name does. For items [a, b, a] and name a, index 0
     * is selected. Null elements never match.
     */
    public final void selectByName(final String name) {
        boolean found = false;

        for (int k = 0; k < getModel().getSize(); k ++) {
            Object elem = getModel().getElementAt(k);
            boolean accepted = elem != null && elem.toString().equals(name);

            if (elem instanceof MutablyNamed)
                accepted |= MutablyNamed.class.cast(elem).name().toShortString().equals(name);

            if (accepted) {
                setSelectedItem(elem);
                found = true;
                break;
            }
        }

        // With no match the selection is left unchanged and the miss is only logged.
        if (!found)
            ErrorLogger.log("Name " + name + " not found (internal error)");
    }

    /**
     * Same as the functions in the Originator interface.
     */
    public boolean isBusy() {
        // Busy state is not tracked. isBusy always returns false, and busy, idle, waitIdle and
        // clearBusy are empty.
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
        // Feeds the event through this combo box's own mouse-event processing, which reaches its
        // mouse listeners.
        processMouseEvent(evt);
    }

    /**
     * Restores the normal foreground colour after a selection.
     */
    private class Listener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            setForeground(Color.black);
        }
    }
}
