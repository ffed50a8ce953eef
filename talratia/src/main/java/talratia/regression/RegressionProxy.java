package talratia.regression;

import talratia.domain.DomainDefinition;
import talratia.models.ModelProxy;

import java.io.File;

/**
 * Reserves hard copies of regression models in GUI objects
 * for showing and for writing to file if 
 * serializable. 
 */
public class RegressionProxy 
  extends ModelProxy<RegressionResultsIF> 
  implements RegressionProxyIF  {

  /**
   * New proxy for a model.
   * @param name - Name of the regression model
   * @param model - model
   */
  public RegressionProxy(String name, RegressionResultsIF model) {
    // Passes the results interface as the type token the base proxy uses for the stored model.
    super(name, model, RegressionResultsIF.class);
  }
  
  /**
   * New proxy for a model.
   * @param file - file
   * @param model - model 
   */
  public RegressionProxy(File file, RegressionResultsIF model) {
    super(file, model, RegressionResultsIF.class);
  }
  
  @Override
  public boolean compatibleWithDomains(DomainDefinition domains) {
    // A regression model is accepted for any domain definition.
    return true;
  }  
  
}
