/*
 * A JTabbedPane that takes ComponentIF tabs and selections, casting between ComponentIF and AWT
 * Component. It serves the container calls through a per-call SwingContainerView. Every method
 * except the Originator stubs and useMouse checks the thread first.
 */
package swinggui.panel;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JTabbedPane;

import util.gui.ComponentFactoryProxy;
import util.gui.ComponentIF;
import util.gui.TabbedPaneIF;
import util.gui.UserInvokes;

@SuppressWarnings("serial")
public class SwingTabbedPane extends JTabbedPane implements TabbedPaneIF {

    /** {@inheritDoc} */
    public void addTab(final String title, final ComponentIF component) {
        ComponentFactoryProxy.checkThread();
        // The cast selects JTabbedPane's addTab(String, Component) overload. Without it, the call
        // would resolve back to this method.
        addTab(title, (Component) component);
    }

    @UserInvokes
    public void setSelectedComponent(final ComponentIF c) {
        ComponentFactoryProxy.checkThread();
        // A component that is not one of the tabs makes JTabbedPane throw
        // IllegalArgumentException.
        super.setSelectedComponent((Component) c);
    }

    public ComponentIF getSelectedComponentIF() {
        ComponentFactoryProxy.checkThread();
        // Returns null when no tab is selected. A selected tab whose component is not a
        // ComponentIF fails the cast.
        return ComponentIF.class.cast(getSelectedComponent());
    }

    public ComponentIF add(final ComponentIF comp) {
        ComponentFactoryProxy.checkThread();
        // JTabbedPane turns a plain add into a new tab titled with the component's name.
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

    public List<ComponentIF> getGuiComponents() {
        ComponentFactoryProxy.checkThread();
        return new SwingContainerView(this).getGuiComponents();
    }

    /**
     * Same as the functions in the Originator interface.
     */
    public boolean isBusy() {
        // Always false; busy, idle, waitIdle and clearBusy do nothing.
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
