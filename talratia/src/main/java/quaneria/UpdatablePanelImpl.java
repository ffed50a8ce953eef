/*
 * Replaces the panel's contents wholesale: a GridBag is wrapped in a packed new GridBag, whose
 * container goes to set(PanelIF), which swaps children and then revalidates and repaints.
 */
package quaneria;

import util.gui.ComponentFactoryProxy;
import util.gui.PanelIF;
import util.gui.UpdatablePanelIF;
import util.gui.gridbag.GridBag;

public class UpdatablePanelImpl extends PanelImpl implements UpdatablePanelIF {

	@Override
	public void set(GridBag grid) {
		ComponentFactoryProxy.checkThread();
		// new panel is created instead of updating this
		GridBag tmpGrid = new GridBag();
		tmpGrid.add(grid);
		tmpGrid.pack();
		set(tmpGrid.container());
	}

	@Override
	public void set(PanelIF panel) {
		ComponentFactoryProxy.checkThread();
		removeAll();
		add(panel);
		validate();
		repaint();
	}
}
