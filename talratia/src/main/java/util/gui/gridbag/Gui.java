package util.gui.gridbag;

import java.io.Serializable;

/**
 * Contract for POJO gui
 * representative.
 * The encapsulator must
 * make itself and messages to
 * itself Serializable.
 */
public interface Gui extends Serializable {
	/**
	 * Compose the gui
	 * representation of this
	 * using a panel.
	 * @return gui view of this
	 */
	public GridBag gui();
}
