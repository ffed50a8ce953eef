/*
 * Holds what a dialog needs: the owning component, the Frame found to contain it, a title, a modal
 * flag and a deferred way to build the content panel. The panel is built on first use by the
 * factory in ComponentFactoryProxy, and the Contained's panel is added to it, so a factory must be
 * set by then.
 */
package util.gui;

import java.awt.Component;
import java.awt.Frame;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

import util.concurrent.Background;
import util.concurrent.ThreadConfined;
import util.contract.PreCondition;

public class DialogModel implements Serializable {

    private final ComponentIF component;

    private final String title;

    @ThreadConfined("EDT")
    private PanelIF panel;

    /**
     * Transient, so after deserialization panel() returns only the panel that was serialized, or
     * null.
     */
    private final transient Runnable panelInit;

    private final Frame frame;

    private final AtomicBoolean modal;

    /**
     * The panel is created on the first call to panel(), which runs on the EDT. The title is passed
     * to notNull as the parameter name, so only contents is
     * checked. Frame lookup runs before that check.
     */
    public DialogModel(ComponentIF component, String title,
            Contained contents, boolean modal) {
        this.frame = frameOf(component);
        PreCondition.notNull(title, contents);
        this.title = title;
        this.modal = new AtomicBoolean(modal);
        this.component = component;
        this.panelInit = new Runnable() {
            @Override
            public void run() {
                panel = ComponentFactoryProxy.getFactory().
                        create(PanelIF.class);
                panel.add(contents.container());
            }
        };
    }

    public DialogModel(ComponentIF component, String title,
            Contained contents) {
        this(component, title, contents, false);
    }

    /**
     * Scans every frame and keeps the last one that is an ancestor of the component. A null
     * component, or one that is not an AWT Component, yields null.
     */
    private static Frame frameOf(ComponentIF component) {
        Frame found = null;
        if (component instanceof Component) {
            Component comp = Component.class.cast(component);
            for (Frame frame : Frame.getFrames()) {
                if (frame.isAncestorOf(comp)) {
                    found = frame;
                }
            }
        }
        return found;
    }

    public String title() {
        return title;
    }

    public Frame frame() {
        return frame;
    }

    /**
     * Lazy and unsynchronized; it must run on the GUI thread, where the panel field is confined.
     */
    public PanelIF panel() {
        if (panel == null && panelInit != null) {
            panelInit.run();
        }
        return panel;
    }

    public boolean isModal() {
        return modal.get();
    }

    public ComponentIF component() {
        return component;
    }
}
