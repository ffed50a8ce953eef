/*
 * Extends ComponentIF with child management for both AWT components and ComponentIF components,
 * plus validation, repainting and a list of the ComponentIF children.
 */
package util.gui;

import java.awt.Component;
import java.util.List;

public interface ContainerIF extends ComponentIF {

    public Component add(Component compElt);

    public ComponentIF add(ComponentIF comp);

    public void remove(ComponentIF comp);

    public void remove(Component comp);

    public boolean contains(ComponentIF component);

    public List<ComponentIF> getGuiComponents();

    public void validate();

    public void removeAll();

    public void repaint();
}
