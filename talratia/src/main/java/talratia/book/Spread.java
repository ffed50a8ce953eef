/*
 * Builds and sizes a split-pane view of one Page. The left side stacks an optional description
 * header above the page's input container, and the right side holds the page's output container.
 * gui() creates the GridBag on first call through GridFactory and GuiBuilder, and build() fills
 * the component fields. setSize gives the left side half the book width minus a margin. The
 * getters check the calling thread and return null until gui() has built the components.
 */
package talratia.book;

import talratia.Main;

import java.awt.Container;
import java.awt.Dimension;
import java.io.Serializable;

import javax.swing.BoxLayout;

import util.concurrent.SmallGuiTask;
import util.concurrent.ThreadConfined;
import util.contract.PreCondition;
import util.gui.ComponentFactoryProxy;
import util.gui.ContainerIF;
import util.gui.EditorPaneIF;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.PanelIF;
import util.gui.SplitPaneIF;
import util.gui.TextIF;
import util.gui.gridbag.GridBag;
import util.patterns.HolderProxy;

/**
The {@code Spread} represents a book data and analytics objects
spread horizontally.

**/
public class Spread implements SpreadIF, Serializable {
    /**
     * Built once by gui() and reused afterwards; its builder fills the four component fields
     * below.
     */
    private GridBag grid;
    private final Page page;
    @ThreadConfined("EDT") private SplitPaneIF pane;
    @ThreadConfined("EDT") private EditorPaneIF description;
    @ThreadConfined("EDT") private ContainerIF left;
    @ThreadConfined("EDT") private ContainerIF right;

    /**
     * Subtracted from half the book width so the left side is slightly narrower than half; see
     * setSize.
     */
    private static final int COLUMNS_REMOVED = 10;
    public static final long serialVersionUID = 190308L;

    public Spread(Page page) {
        PreCondition.notNull("page",page);
        this.page = page;
    }

    // SpreadIF

    @Override
    public synchronized GridBag gui() {
        // Because gui() is synchronized, the builder runs at most once per Spread even when
        // callers race.
        if (grid == null) {
            grid = new GridFactory(new GuiBuilder()).create();
        }
        return grid;
    }

    private class GuiBuilder implements GridBuilder {
        @Override
        public void build(GridBag grid) {
            // The split pane is created hidden, disabled and centred; the left panel stacks the
            // optional header above the page input, and the right side is the page output
            // container.
            pane = ComponentFactoryProxy.getFactory().create(SplitPaneIF.class);
            left = ComponentFactoryProxy.getFactory().create(PanelIF.class);
            // BoxLayout needs a real AWT Container, so vertical stacking is set only when the
            // factory returns one; otherwise the panel keeps its own layout.
            if (left instanceof Container)
                left.setLayout(new BoxLayout((Container)left,BoxLayout.Y_AXIS));
            if (page.hasHeader()) {
                left.add(headers());
            }
            left.add(page.input().gui().container());
            pane.setLeftComponent(left);
            pane.setVisible(false);
            pane.setDividerLocation(0.5);
            pane.setEnabled(false);
            right = page.output().gui().container();
            pane.setRightComponent(right);
            page.output().gui().setEnabled(true);
            // Sizes the new components to the current book size at the end of building, after left
            // and pane exist.
            setSize(Main.book().getSize());
        }
    }

    @Override
    public void setSize(final Dimension bookSize) {
        PreCondition.notNull("book",bookSize);
        new SmallGuiTask() {
            @Override
            public void run() {
                // Example: a 1000x600 book gives halfSize 490x600 (1000/2 - 10); a zero or
                // negative width or height skips all resizing.
                int w = (int)bookSize.getWidth();
                int h = (int)bookSize.getHeight();
                if (w > 0 && h > 0) {
                    Dimension halfSize = new Dimension(w/2-COLUMNS_REMOVED,h);
                    // Each component is null-checked because setSize can run before gui() has
                    // built them, and description stays null when the page has no header.
                    if (left != null) {
                        left.setPreferredSize(halfSize);
                        left.setSize(halfSize);
                        left.setMaximumSize(halfSize);
                    }
                    if (description != null) {
                        description.setMaximumSize(halfSize);
                    }
                    if (page != null && pane != null) {
                        page.input().gui().container().setSize(halfSize);
                        // Re-centres the divider after the left input is resized, then has the
                        // page lay itself out again.
                        pane.setDividerLocation(0.5);
                        page.resize();
                    }
                }
            }
        };
    }

    /**
    Creates and returns an instance of a components for showing
    descriptions and other headers on top of tabs.

    **/
    private PanelIF headers() {
        // The header panel is created inside the task and handed out through the holder; the task
        // also sets the description field that setSize and description() read.
        HolderProxy<PanelIF> proxy = new HolderProxy<>(null);
        new SmallGuiTask() {
            @Override
            public void run() {
                PanelIF headers = ComponentFactoryProxy.getFactory().create(PanelIF.class);
                description = ComponentFactoryProxy.getFactory().create(page.description());
                description.setBackground(headers.getBackground());
                description.setEditable(false);
                headers.add(description);
                proxy.set(headers);
            }

        };
        return proxy.get();
    }

    @Override
    public String name() {
        return page.name();
    }

    @Override
    public Page page() {
        return page;
    }

    @Override
    public ContainerIF getLeftComponent() {
        // Component getters check the calling thread through the factory proxy, matching the
        // fields' EDT confinement.
        ComponentFactoryProxy.checkThread();
        return left;
    }

    @Override
    public ContainerIF getRightComponent() {
        ComponentFactoryProxy.checkThread();
        return right;
    }

    @Override
    public TextIF description() {
        ComponentFactoryProxy.checkThread();
        return description;
    }

    @Override
    public ContainerIF contents() {
        ComponentFactoryProxy.checkThread();
        return pane;
    }

    @Override
    public void setVisible(boolean visible) {
        // Requires gui() to have run first, since pane, left and right are null until then.
        ComponentFactoryProxy.checkThread();
        pane.setVisible(visible);
        left.setVisible(visible);
        right.setVisible(visible);
    }

}
