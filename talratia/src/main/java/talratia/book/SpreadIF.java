package talratia.book;

import java.awt.Dimension;

import util.gui.ContainerIF;
import util.gui.TextIF;
import util.gui.gridbag.Gui;

/**
Accesses to data and output analytics on the data as components
arranged horizontally on top of a tab.

**/
public interface SpreadIF extends Gui {
    /**
     * Gives the data page, its split contents and the two halves shown on a tab.
     */
    public abstract Page page();
    public abstract ContainerIF contents();
    public abstract ContainerIF getLeftComponent();
    public abstract ContainerIF getRightComponent();
    public abstract TextIF description();
    /**
     * Resizes both halves to fit the given book size.
     */
    public abstract void setSize(Dimension size);
    public abstract void setVisible(boolean visible);
    public abstract String name();
}
