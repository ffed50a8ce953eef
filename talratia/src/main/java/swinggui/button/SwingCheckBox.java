/*
 * Adapts JCheckBox to CheckBoxIF. Reading and setting the selection first run
 * ComponentFactoryProxy's thread check. The busy and idle calls do nothing, and isBusy is always
 * false. useMouse passes a mouse event to the box's own mouse processing.
 */
package swinggui.button;

import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JCheckBox;

import util.gui.CheckBoxIF;
import util.gui.ComponentFactoryProxy;

public class SwingCheckBox extends JCheckBox implements CheckBoxIF
{ 
    public SwingCheckBox()
    {
        super();
    }

    public SwingCheckBox(Action action)
    {
        super(action);
    }

    public SwingCheckBox(String text)
    {
        super(text);
    }

    @Override
    public boolean isSelected()
    {
        // The thread check runs before every read of the selection, not only before writes.
        ComponentFactoryProxy.checkThread();
        return super.isSelected();
    }

    @Override
    public void setSelected(boolean b)
    {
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
