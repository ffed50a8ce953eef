package util.gui;

import util.gui.gridbag.GridBag;

/**
 * Contract for JPanel or PanelIF that can be updated.
 */
public interface UpdatablePanelIF extends PanelIF {
	/**
	 * Update panel with given gui descriptor.
	 * @param gui components of this call.
	 */
	public void set(GridBag gui);
	/**
	 * Update panel with given panel components,
	 * presumably those of
	 * another PanelIF to delegate the "panel as visitor"
	 * design pattern.
	 * @param panel generator of components.
	 */
	public void set(PanelIF panel);
}
