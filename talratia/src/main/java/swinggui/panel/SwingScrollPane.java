/*
 * A JScrollPane that accepts ComponentIF views by casting them to AWT components. It serves the
 * container calls through a SwingContainerView built per call. Its Originator methods keep no busy
 * state.
 */
package swinggui.panel;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JScrollPane;

import util.gui.ComponentIF;
import util.gui.ScrollPaneIF;

@SuppressWarnings("serial")
public final class SwingScrollPane extends JScrollPane implements ScrollPaneIF {

    public SwingScrollPane() {}

    /**
     * The text is ignored, and the pane starts with no view.
     */
    public SwingScrollPane(final String txt) {
        this();
    }

    public SwingScrollPane(final ComponentIF component) {
        // A ComponentIF that is not an AWT Component fails here with ClassCastException.
        super(Component.class.cast(component));
    }

    public Component cast(final ComponentIF component) {
        return Component.class.cast(component);
    }

    public void setViewportView(final ComponentIF view) {
        setViewportView(cast(view));
    }

    /**
     * Adds to the pane's own children, not into the viewport; setViewportView is what changes the
     * scrolled content.
     */
    public ComponentIF add(final ComponentIF comp) {
        return new SwingContainerView(this).add(comp);
    }

    public void remove(final ComponentIF comp) {
        new SwingContainerView(this).remove(comp);
    }

    public boolean contains(final ComponentIF comp) {
        // The search covers all descendants, so the view inside the viewport counts as contained.
        return new SwingContainerView(this).contains(comp);
    }

    public List<ComponentIF> getGuiComponents() {
        return new SwingContainerView(this).getGuiComponents();
    }

    /**
     * Same as the functions in the Originator interface.
     */
    public boolean isBusy() {
        // Always false; the busy, idle, waitIdle and clearBusy calls are no-ops.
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
