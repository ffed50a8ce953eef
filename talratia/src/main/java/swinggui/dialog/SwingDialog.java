/*
 * Shows a DialogModel's panel in a Swing dialog and exposes that panel's children through the
 * ComponentIF container calls. The constructor takes the owner frame, title, modality, panel and
 * anchor component from the model. After that, add, remove, contains, the tooltip, border and
 * opacity setters and revalidate all act on the inner SwingPanel, not on the dialog itself. Most
 * methods first call ComponentFactoryProxy.checkThread, so they must run on the thread that check
 * enforces.
 */
package swinggui.dialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.border.Border;

import swinggui.panel.SwingPanel;

import util.gui.ComponentFactoryProxy;
import util.gui.ComponentIF;
import util.gui.DialogIF;
import util.gui.DialogModel;

@SuppressWarnings("serial")
public final class SwingDialog extends JDialog implements DialogIF {

    private final SwingPanel panel;
    private final DialogModel model;

    public SwingDialog(final DialogModel model, final boolean undecorated) {
        super(model.frame(), model.title(), model.isModal());
        // setUndecorated is only allowed while the dialog is not yet displayable, so it has to
        // come before pack below.
        if (undecorated)
            setUndecorated(undecorated);

        ComponentFactoryProxy.checkThread();
        this.model = model;
        // Fails with ClassCastException unless the model's panel is a SwingPanel. The delegating
        // methods below use this typed reference.
        panel = SwingPanel.class.cast(model.panel());
        add((Component) model.panel());
        // pack sizes the dialog to the panel's preferred size. It must run before the location is
        // set, because centring over the anchor uses the dialog's size.
        pack();
        setLocationRelativeTo((Component) model.component());
    }

    public SwingDialog(final DialogModel model) {
        this(model, false);
    }

    public DialogModel model() {
        ComponentFactoryProxy.checkThread();
        return model;
    }

    public String title() {
        ComponentFactoryProxy.checkThread();
        return model.title();
    }

    /**
     * Each call returns a new action labelled Close. Pressing it hides the dialog and then
     * disposes it, which releases its native resources.
     */
    public Action closer() {
        ComponentFactoryProxy.checkThread();
        return new Closer();
    }

    private class Closer extends AbstractAction {

        public Closer() {
            putValue(NAME, "Close");
            putValue(SHORT_DESCRIPTION, "Close this dialog");
        }

        public void actionPerformed(final ActionEvent e) {
            setVisible(false);
            dispose();
        }
    }

    // GUI components of this toolkit are Swing components.
    private Component cast(final ComponentIF comp) {
        ComponentFactoryProxy.checkThread();
        return Component.class.cast(comp);
    }

    public ComponentIF add(final ComponentIF comp) {
        ComponentFactoryProxy.checkThread();
        // Container.add returns its argument, so the caller gets the same component back, typed as
        // ComponentIF.
        return ComponentIF.class.cast(panel.add(cast(comp)));
    }

    public void remove(final ComponentIF comp) {
        ComponentFactoryProxy.checkThread();
        panel.remove(cast(comp));
    }

    public boolean contains(final ComponentIF comp) {
        ComponentFactoryProxy.checkThread();
        // Searches the panel, which is where add and remove place components.
        return panel.contains(comp);
    }

    public List<ComponentIF> getGuiComponents() {
        ComponentFactoryProxy.checkThread();
        final List<ComponentIF> list = new ArrayList<ComponentIF>();
        // Every direct child of the panel is cast, so a child that does not implement ComponentIF
        // causes a ClassCastException rather than being skipped.
        for (final Component component : panel.getComponents())
            list.add(ComponentIF.class.cast(component));
        return list;
    }

    public void setToolTipText(final String text) {
        ComponentFactoryProxy.checkThread();
        panel.setToolTipText(text);
    }

    public String getToolTipText() {
        ComponentFactoryProxy.checkThread();
        return panel.getToolTipText();
    }

    public void setBorder(final Border border) {
        ComponentFactoryProxy.checkThread();
        panel.setBorder(border);
    }

    public void revalidate() {
        ComponentFactoryProxy.checkThread();
        panel.revalidate();
    }

    public void setOpaque(final boolean isOpaque) {
        ComponentFactoryProxy.checkThread();
        panel.setOpaque(isOpaque);
    }

    /**
     * Same as the functions in the Originator interface.
     */
    public boolean isBusy() {
        // Busy state is not tracked. isBusy always reports false, and busy, idle, waitIdle and
        // clearBusy do nothing.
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
        // Passes the event through this dialog's own mouse-event processing, so its mouse
        // listeners receive it as if it had happened here.
        processMouseEvent(evt);
    }
}
