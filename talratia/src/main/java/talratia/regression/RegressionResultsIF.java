package talratia.regression;

import talratia.models.ModelResultsIF;

/**
 * The interface used in GUI objects 
 * for maintaining information about 
 * fitted regression models.
 */
public interface RegressionResultsIF extends ModelResultsIF  {
  
  
}
