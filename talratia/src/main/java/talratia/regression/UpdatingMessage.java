package talratia.regression;

import components.buttons.WarningLabel;

import java.awt.Color;

import util.gui.gridbag.Rendering;
import util.html.HtmlCode;

/**
 * Shows "UPDATING" while the model is updating.
 */
public class UpdatingMessage extends WarningLabel {

  /**
   * Constructs updating message.
   */
  public UpdatingMessage() {
    // Like the singularity warning, but smaller and shown in yellow.
    super(new HtmlCode("Arial", 14, true).text(" Updating "), render(), 
        "Model is being updated.  The values in the table are not up to date.",
        Color.yellow);
  }
  
  /**
   * Rendering for the updating message.
   * @return Rendering
   */
  private static Rendering render() {
    // The label spans two grid columns and fills its cell in both directions.
    Rendering render = new Rendering(0, 0);
    render.setSize(2, 1);
    render.setFill("BOTH");
    return render;
  }
}
