package talratia.regression;

import talratia.models.ModelProxyIF;

/**
 * Reserves hard copies of regression models in GUI objects
 * for showing and for writing to file if 
 * serializable. 
 */
public interface RegressionProxyIF extends ModelProxyIF<RegressionResultsIF> {

}
