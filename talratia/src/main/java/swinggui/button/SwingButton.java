/*
 * Adapts JButton to ButtonIF. Enabling first runs ComponentFactoryProxy's thread check. The busy
 * and idle calls do nothing, so isBusy always reports false. useMouse feeds a given mouse event
 * into the button's own mouse handling.
 */
package swinggui.button;

import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JButton;

import util.gui.ButtonIF;
import util.gui.ComponentFactoryProxy;

public class SwingButton extends JButton implements ButtonIF
{
    public SwingButton()
    {
        super();
    }

    public SwingButton(String text)
    {
        super(text);
    }

    public SwingButton(Action action)
    {
        super(action);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        ComponentFactoryProxy.checkThread();
        super.setEnabled(enabled);
    }

    @Override
    public boolean isBusy()
    {
        return false;
    }

    @Override
    public void busy(Object object)
    {
        // Do nothing
    }

    @Override
    public void idle(Object object)
    {
        // Do nothing
    }

    @Override
    public void waitIdle()
    {
        // Do nothing
    }

    public void clearBusy()
    {
        // Do nothing
    }

    @Override
    public void useMouse(MouseEvent evt)
    {
        // Hands the event to the button's registered mouse listeners, as a real mouse event would
        // be.
        processMouseEvent(evt);
    }
}
