package swinggui.panel;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import util.gui.ComponentFactoryProxy;
import util.gui.ComponentIF;

/*
 * Adapter that implements the ComponentIF container methods on top of a java.awt.Container,
 * shared by the Swing panels and panes.
 */
public class SwingContainerView {

    private final Container source;

    public SwingContainerView(final Container source) {
        this.source = source;
    }

    // GUI components of this toolkit are AWT components.
    private Component cast(final ComponentIF comp) {
        ComponentFactoryProxy.checkThread();
        return Component.class.cast(comp);
    }

    public ComponentIF add(final ComponentIF comp) {
        ComponentFactoryProxy.checkThread();
        // source.add returns its argument, so this gives back the component that was passed in.
        return ComponentIF.class.cast(source.add(cast(comp)));
    }

    public void remove(final ComponentIF comp) {
        ComponentFactoryProxy.checkThread();
        source.remove(cast(comp));
    }

    public boolean contains(final ComponentIF comp) {
        ComponentFactoryProxy.checkThread();
        // True if the component lies anywhere below the container.
        return source.isAncestorOf(cast(comp));
    }

    public List<ComponentIF> getGuiComponents() {
        ComponentFactoryProxy.checkThread();
        final List<ComponentIF> list = new ArrayList<ComponentIF>();
        // Only direct children that implement ComponentIF are listed; the parts a Swing container
        // makes for itself, such as a scroll pane's viewport and scroll bars or a split pane's
        // divider, are not.
        for (final Component component : source.getComponents())
            if (component instanceof ComponentIF)
                list.add(ComponentIF.class.cast(component));
        return list;
    }

}
