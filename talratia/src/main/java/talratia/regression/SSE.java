package talratia.regression;

import java.io.Serializable;

import matrix.Vec;

import util.contract.PreCondition;

/**
 * Container for the sse of the regression model.
 * Weights are taken into account.
 */
public class SSE implements Serializable {
  
  /**
   * SSE value.
   */
  private final double value;
  /**
   * SSE df.
   */
  private final int df;

  /**
   * The serial version uid.
   */
  public static final long serialVersionUID = 190308L;
  
  /**
   * New sse.
   * @param model - fitted model
   */
  public SSE(LinearRegression model) {
    PreCondition.notNull(model, "arg");
    // With weights, SSE is the weighted sum of squared residuals. If the weight and residual
    // lengths differ, the value is NaN. For example, e = (1, 2) and w = (3, 1) give 1*3 + 4*1 = 7.
    if (model.method().usesWeights()) {
      Vec w = model.weightVec();
      Vec e = model.residual().value();
      if (w.dim() != e.dim()) {
        value = Double.NaN;
      }
      else {
        value = e.square().t().prod(w).toDouble();
      }
    }
    else {
      value = model.residual().sse();
    }
    if (model.yVec() != null) {
      // df is n minus the dimension of x. For example, 10 observations and 3 x-variables give 7.
      // If there is no y vector, df is 0.
      this.df = model.yVec().dim() - model.x().dim();
    }
    else this.df = 0;
  }
  
  /**
   * SSE.
   * @return sse
   */
  public double value() {
    return value;
  }
  
  /**
   * SSE df.
   * @return df
   */
  public int df() {
    return df;
  }
}
