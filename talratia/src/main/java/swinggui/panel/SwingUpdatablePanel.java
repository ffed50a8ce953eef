/*
 * A SwingPanel whose whole content can be replaced by another panel, or by a GridBag layout
 * wrapped in a fresh GridBag.
 */
package swinggui.panel;

import util.gui.PanelIF;
import util.gui.UpdatablePanelIF;
import util.gui.gridbag.GridBag;

public class SwingUpdatablePanel extends SwingPanel implements UpdatablePanelIF {

    public void set(final GridBag grid) {
        final GridBag tmpGrid = new GridBag();
        tmpGrid.add(grid);
        tmpGrid.pack();
        set(tmpGrid.container());
    }

    public void set(final PanelIF panel) {
        // removeAll leaves the new panel as the only child. validate then lays it out before
        // repaint draws it.
        removeAll();
        add(panel);
        validate();
        repaint();
    }

}
