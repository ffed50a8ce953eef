/*
 * A JSplitPane whose left and right sides take ComponentIF values, cast to AWT components. The
 * ComponentIF container calls are served by a SwingContainerView created per call. Every method
 * except the Originator stubs and useMouse checks the thread first.
 */
package swinggui.panel;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JSplitPane;

import util.gui.ComponentFactoryProxy;
import util.gui.ComponentIF;
import util.gui.SplitPaneIF;

@SuppressWarnings("serial")
public final class SwingSplitPane extends JSplitPane implements SplitPaneIF {

    private Component cast(final ComponentIF comp) {
        ComponentFactoryProxy.checkThread();
        return Component.class.cast(comp);
    }

    public void setLeftComponent(final ComponentIF left) {
        ComponentFactoryProxy.checkThread();
        // This replaces whatever sits on the left, including the button that JSplitPane's default
        // constructor places there.
        super.setLeftComponent(cast(left));
    }

    public void setRightComponent(final ComponentIF right) {
        ComponentFactoryProxy.checkThread();
        // This replaces the right side, including the default button placed there by JSplitPane's
        // no-argument constructor.
        super.setRightComponent(cast(right));
    }

    public ComponentIF add(final ComponentIF comp) {
        ComponentFactoryProxy.checkThread();
        return new SwingContainerView(this).add(comp);
    }

    public void remove(final ComponentIF comp) {
        ComponentFactoryProxy.checkThread();
        new SwingContainerView(this).remove(comp);
    }

    public boolean contains(final ComponentIF comp) {
        ComponentFactoryProxy.checkThread();
        return new SwingContainerView(this).contains(comp);
    }

    /**
     * Only children that implement ComponentIF are returned, so the divider and any default side
     * buttons are left out.
     */
    public List<ComponentIF> getGuiComponents() {
        ComponentFactoryProxy.checkThread();
        return new SwingContainerView(this).getGuiComponents();
    }

    /**
     * Same as the functions in the Originator interface.
     */
    public boolean isBusy() {
        // Always false; the four busy-related methods below are empty.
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
        processMouseEvent(evt);
    }
}
