/*
 * Clears placeholder text on the first caret event, then hands the field over to its real caret
 * listeners.
 */
package util.gui;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class EphemeralListener extends TextFieldListener {

    private final TextFieldIF component;

    private final List<CaretListener> listeners;

    private final AtomicBoolean first = new AtomicBoolean(true);

    public EphemeralListener(TextFieldIF component,
            List<CaretListener> listeners) {
        this.component = component;
        // Copies the list, so later changes to the caller's list do not change which listeners get
        // attached.
        this.listeners = new ArrayList(listeners);
    }

    @Override
    public void execute(CaretEvent e) {
        // compareAndSet makes the swap run once even if more events arrive. The listener removes
        // itself, empties the text, sets black text and attaches the saved listeners.
        if (first.compareAndSet(true, false)) {
            component.removeCaretListener(this);
            component.setText("");
            component.setForeground(Color.black);
            for (CaretListener listener : listeners) {
                component.addCaretListener(listener);
            }
        }
    }
}
