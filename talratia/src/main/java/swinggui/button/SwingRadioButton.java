/*
 * Adapts JRadioButton to RadioButtonIF with the check box's pattern. Selection reads and writes
 * pass ComponentFactoryProxy's thread check, the busy-state calls do nothing, and useMouse replays
 * a mouse event through the button's own processing.
 */
package swinggui.button;

import java.awt.event.MouseEvent;

import javax.swing.JRadioButton;

import util.gui.ComponentFactoryProxy;
import util.gui.RadioButtonIF;

public class SwingRadioButton extends JRadioButton implements RadioButtonIF
{
    public SwingRadioButton()
    {
        super();
    }

    public SwingRadioButton(String text)
    {
        super(text);
    }

    @Override
    public boolean isSelected()
    {
        ComponentFactoryProxy.checkThread();
        return super.isSelected();
    }

    @Override
    public void setSelected(boolean b)
    {
        // When RadioButtonGroup selects an item on a SwingRadioButton, this check runs as well.
        ComponentFactoryProxy.checkThread();
        super.setSelected(b);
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
        processMouseEvent(evt);
    }
}
