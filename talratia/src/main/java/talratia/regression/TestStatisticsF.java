package talratia.regression;

import talratia.exception.DomException;
import talratia.models.ModelIF;
import talratia.output.DomDecimalFormat;
import talratia.output.Formatter;

import java.io.Serializable;

import util.html.HtmlCode;

/**
 * The F statistics when comparing two models.
 * 
 * The models compared
 * must be nested.
 */
public class TestStatisticsF implements Serializable {

  /**
   * The null model.
   */
  private final SSE H;
  /**
   * The alternative model.
   */
  private final SSE M;
  
  /**
   * True if test is for all variables against the constant.
   */
  private final boolean testAll;
  
  /**
   * Serial version uid.
   */
  public static final long serialVersionUID = 150408L;
  
  /**
   * Fake instance.
   */
  public TestStatisticsF() {
    this.H = null;
    this.M = null;
    this.testAll = false;
  }
  
  /**
   * New test statistics.
   * @param model - Model 1
   * @param tested - Model 2.
   * @throws DomException if models are not nested.
   */
  public TestStatisticsF(
   ModelIF model,
   ModelIF tested)
  throws DomException {
    // The smaller model, the one that is a subset of the other, becomes the null model H
    // regardless of argument order. If neither model is nested in the other, a DomException is
    // thrown.
    if (tested.isSubset(model)) {
      this.H = tested.sse();
      this.M = model.sse();
      // testAll is true only when the null model contains just the constant, meaning the test is
      // of all slopes against zero.
      this.testAll = 
        tested.x().xVariables().size() == 1 &&
        tested.x().get(0) instanceof Constant;
    }
    else {
      if (model.isSubset(tested)) {
        this.H = model.sse();
        this.M = tested.sse();
        this.testAll = 
          model.x().xVariables().size() == 1 &&
          model.x().get(0) instanceof Constant;
      }
      else throw new DomException("Models incompatible");
    }
  }
  
  /**
   * The F statistics.
   * @return F value
   */
  public double value() {
    // F = ((SSE_H - SSE_M)/(df_H - df_M)) / (SSE_M/df_M). For example, SSE_H = 100 with df 10 and
    // SSE_M = 60 with df 8 give (40/2)/(60/8) ≈ 2.67. A negative result is clamped to 0.
    double c1 = (H.value() - M.value())/(H.df() - M.df());
    double c2 = M.value()/M.df();
    double f = c1/c2;
    if (f < 0) {
      f = 0;
    }
    return f;
  }
  
  /**
   * Degrees of freedom for nominator.
   * @return df
   */
  public int df1() {
    return H.df() - M.df();
  }
  
  /**
   * Degrees of freedom for denominator.
   * @return df
   */
  public int df2() {
    return M.df();
  }
  
  /**
   * All elements of the table.
   * @return HtmlCode
   */
  public HtmlCode code() {
    HtmlCode code = new HtmlCode();
    double val = value();
    // NaN, for example when either df is 0, is shown as 0. The saturated case gets its own message
    // below.
    if (Double.isNaN(val)) {
      val = 0;
    }
    // Only the all-slopes test produces text. For any other nested pair the returned code is
    // empty.
    if (testAll && df1() == 0) {
      code.text("Intercept included");
    }
    // Builds the label β1=β2=...=βk. With k = 3 every index is listed, and with k > 3 the middle
    // indices are replaced by "=...=".
    if (testAll && df1() >= 1) {
      HtmlCode betas = new HtmlCode();
      betas.beta().sub("1");
      if (df1() >= 2) {
        betas.text("=").beta().sub("2");
      }
      if (df1() > 2) {
        String df = Integer.toString(df1());
        if (df1() == 3) {
          betas.text("=").beta().sub(df);
        }
        else if (df1() > 3) {
          betas.text("=...=").beta().sub(df);
        }
      }
      code.text("F(").append(betas).text("=0)");
      // With no residual degrees of freedom, the value is replaced by a message instead of being
      // printed.
      if (M.df() <= 0) {
        code.text(" not defined for saturated model");
      }
      else {
        Formatter formatter = 
          new Formatter(DomDecimalFormat.format(3), false);
        code.text(" = ").text(formatter.format(val)).text("; df=(" + 
          df1() + "," + df2() + ")");
      }
    }
    return code;
  }
}
