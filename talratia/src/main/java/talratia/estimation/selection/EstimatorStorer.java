package talratia.estimation.selection;

import talratia.models.ModelProxyIF;

/**
 * A class that stores estimators based on the modelProxy.
 */
public interface EstimatorStorer {
  /**
   * Add the estimator method to the list of estimator methos.
   * 
   * @param type
   *          The class name
   * @param modelProxy
   *          the model to use in the estimator
   */
  public void add(String type, ModelProxyIF modelProxy);
}
