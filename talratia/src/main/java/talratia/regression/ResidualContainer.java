package talratia.regression;

import talratia.parameters.Residual;

/**
 * Contains residuals of a regression model.
 * 
 * Information needed for determining continuous targets.
 */
public interface ResidualContainer {
  
  /**
   * Returns the residual of the final model.
   * @return residual
   */
  Residual residual();
  
  /**
   * Residual correlation coefficient of the x-variable.
   * @param x variable
   * @return residual correlation (NaN possible)
   */
  double residualCorr(AuxiliaryVariable x);
}
