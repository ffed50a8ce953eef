package talratia.parameters;

import talratia.models.ModelIF;
import talratia.output.DomDecimalFormat;
import talratia.regression.AuxiliaryVariable;

import util.html.HtmlCode;
import util.name.Named;

/**
 * A parameter of the mean.  
 */
public class BetaParameter extends Parameter implements Cloneable {
  
  private final String x;
  private final ModelIF model;
  
  public BetaParameter (int k, AuxiliaryVariable x, ModelIF model) {
    // Every beta starts at 0.0 and has no range limits.
    super (name(k), 0.0);
    this.x = x.nameString();
    this.model = model;
  }
  
  private static final String name (int index) {
    return new HtmlCode().beta()
      .sub(Integer.toString(index)).toString();
  }
  
  @Override
  public BetaParameter clone () throws CloneNotSupportedException {
    return (BetaParameter)super.clone();
  }

  @Override
  public String toString() {
    return  nameString() + "(" + x + ")=" + value();
  }
  
  @Override
  public Named id() {
    // The owner is looked up by name in the model's variables on each call.
    return model.x().get(x());
  }
  
  public String x() {
    return x;
  }

  
  @Override
  public void update() {
    // Betas are updated together by Beta.calculate, never one at a time.
    throw new UnsupportedOperationException(); 
  }

  

  /**
   * Show the beta formatted for display with the given format.   
   * @param format a decimal format
   * @param index a subscript for the variable name, or empty for none
   * @return the representation of beta
   */
  @Override
  public HtmlCode componentFormatted (DomDecimalFormat format, String index) {
    HtmlCode code = new HtmlCode();
    // Only the magnitude is shown; the sign must be displayed by the caller.
    code.text (format.formatToStringAvoidingZero(Math.abs(value())));
    // The name "1" stands for the intercept and is printed without a variable name.
    if (! x().equals("1")){
      code.text(x());
      if (index.length() > 0) {
        code.sub (index);
      }
    }
    return code;
  }

  @Override
  public boolean isFixable() {
    return false;
  }
  
  
}
