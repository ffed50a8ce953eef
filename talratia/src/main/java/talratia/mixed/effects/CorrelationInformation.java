package talratia.mixed.effects;

import java.io.Serializable;

import util.gui.gridbag.Gui;

/**
 * Additional information required for correlation model
 */
public interface CorrelationInformation extends Gui, Serializable {

}
