/*
 * Lets a JLabel act as a LabelIF. Text may be a String or HtmlCode rendered through toString, and
 * getText and setText call ComponentFactoryProxy.checkThread before touching the label.
 */
package swinggui.text;

import java.awt.event.MouseEvent;

import javax.swing.JLabel;

import util.gui.ComponentFactoryProxy;
import util.gui.LabelIF;
import util.html.HtmlCode;

public class SwingLabel extends JLabel implements LabelIF {

    public SwingLabel() {}

    public SwingLabel(String text) { super(text); }

    public SwingLabel(HtmlCode code) { super(code.toString()); }

    @Override
    public void setText(String text) {
        ComponentFactoryProxy.checkThread();
        super.setText(text);
    }

    @Override
    public String getText() {
        ComponentFactoryProxy.checkThread();
        return super.getText();
    }

    /**
     * The busy-state methods are empty, and isBusy always reports false.
     */
    public boolean isBusy() { return false; }
    public void busy(Object object) { }
    public void idle(Object object) { }
    public void waitIdle() { }
    public void clearBusy() { }

    public void useMouse(MouseEvent evt) { processMouseEvent(evt); }
}
