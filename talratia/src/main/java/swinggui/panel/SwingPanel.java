/*
 * A JPanel that serves the ComponentIF container calls by wrapping itself in a new
 * SwingContainerView on each call, so it keeps no extra state. Busy state is not tracked, and
 * useMouse replays an event through the panel's own mouse processing.
 */
package swinggui.panel;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JPanel;

import util.gui.ComponentIF;
import util.gui.PanelIF;

public class SwingPanel extends JPanel implements PanelIF {
    public SwingPanel() {}

    /**
     * The text argument is not used; this builds an empty panel, like the no-argument constructor.
     */
    public SwingPanel(final String text) { }

    public ComponentIF add(final ComponentIF comp) {
        return new SwingContainerView(this).add(comp);
    }

    public void remove(final ComponentIF comp) {
        new SwingContainerView(this).remove(comp);
    }

    public boolean contains(final ComponentIF comp) {
        return new SwingContainerView(this).contains(comp);
    }

    public List<ComponentIF> getGuiComponents() {
        return new SwingContainerView(this).getGuiComponents();
    }

    /**
     * Same as the functions in the Originator interface.
     */
    public boolean isBusy() {
        // Always false; busy, idle, waitIdle and clearBusy below do nothing.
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
