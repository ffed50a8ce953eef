/*
 * A correlation parameter for models without spatial correlation: its range is pinned at zero so
 * it reports itself fixed, update and the one-argument setRange do nothing, its change is ignored,
 * and its display parts are blanked and hidden.
 */
package talratia.parameters;

import talratia.algorithms.Changeable;

import util.gui.ButtonIF;
import util.gui.ComponentIF;
import util.gui.LabelIF;

/**
 * Used for the case of no spatial correlation between the random effects. 
 */
public class NoCorrelation extends Parameter 
implements CorrelationParameterIF {
  
  private static final String EMPTY = " ";
  
  public NoCorrelation () {    
    super("(&#961;=0)", 0.0, 0.0, 0.0);
  }

  
  public void setRange (double dist) {
    
  }

  
  @Override
  public void update () {
  }

  
  @Override
  public Changeable change () {
    // The inherited change is marked ignored on each call, as happens when a fixed parameter is
    // checked.
    Changeable retValue = super.change();
    retValue.ignore();
    return retValue;
  }


  /**
   * Blanks and disables the default button, blanks the label and hides every gui component,
   * leaving nothing to edit.
   */
  protected void createGui() {
    ButtonIF button = gui().get(ButtonIF.class, "Default");
    button.setText (EMPTY);
    button.setEnabled (false);
    button.setBorderPainted(false);

    gui().get(LabelIF.class).setText(EMPTY);
    for (ComponentIF component: gui().components()) {
      component.setVisible(false);
    }
  }


  @Override
  public boolean isFixable() {
    return false;
  }
    
}
