package util.gui.gridbag;

import util.gui.ButtonIF;

/**
 * Can stack buttons in a column slot.
 */
public class ButtonColumn {
	/**
	 * Add the given button to the stack.
	 * @param button to add
	 */
	public void add(ButtonIF button) {
		
	}
	/**
	 * Organize a slot for rendering in the given view.
	 * @param parent to add components to.
	 */
	public void render(Rendering parent) {
		
	}
}
