package talratia.regression;

import components.buttons.WarningLabel;

import util.gui.gridbag.Rendering;
import util.html.HtmlCode;

/**
 * Warns about singularity.
 */
public class SingularityWarning extends WarningLabel {

  /**
   * Constructs singularity warning.
   */
  public SingularityWarning() {
    // A bold 18 point label whose tooltip text suggests removing a dependent variable.
    super(new HtmlCode("Arial", 18, true).text(" Singular "), render(), 
        "X variables are linearly dependent.  Try removing one of them. ");
  }
  
  /**
   * Rendering for the singularity warning.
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
