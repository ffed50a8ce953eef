/*
 * Lets a JTextField act as a TextFieldIF. getText and setText call
 * ComponentFactoryProxy.checkThread first, and setEphemeral shows gray text watched by an
 * EphemeralListener.
 */
package swinggui.text;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JTextField;
import javax.swing.event.CaretListener;

import util.gui.ComponentFactoryProxy;
import util.gui.EphemeralListener;
import util.gui.TextFieldIF;

/**
 * Swing implementation of TextFieldIF
 */
public class SwingTextField extends JTextField implements TextFieldIF {

    public SwingTextField() {}

    public SwingTextField(String text) {
        super(text);
    }

    @Override
    public void setEphemeral(String text) {
        ComponentFactoryProxy.checkThread();
        // All caret listeners are detached before setText, so the caret move it causes is not
        // reported to them. The detached listeners are then handed to the new EphemeralListener.
        CaretListener[] listeners = getCaretListeners();
        for(CaretListener listener : listeners) {
            removeCaretListener(listener);
        }

        setText(text);
        setForeground(Color.gray);
        addCaretListener(new EphemeralListener(this, Arrays.asList(listeners)));
    }

    @Override
    public void setText(String t) {
        ComponentFactoryProxy.checkThread();
        // An IllegalStateException raised while replacing the text is discarded, and the method
        // returns normally.
        try {
            super.setText(t);
        } catch (IllegalStateException ex) {}
    }

    @Override
    public String getText() {
        ComponentFactoryProxy.checkThread();
        return super.getText();
    }

    public boolean isBusy() { return false; }
    public void busy(Object object) { }
    public void idle(Object object) { }
    public void waitIdle() { }
    public void clearBusy() { }

    public void useMouse(MouseEvent evt) { processMouseEvent(evt); }
}
