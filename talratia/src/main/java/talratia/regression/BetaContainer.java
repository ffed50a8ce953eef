package talratia.regression;

/**
 * Generic interface for a container having beta parameters of the regression model.
 */
public interface BetaContainer {
  /**
   * Get the beta estimate of one specific variable.
   * 
   * @param var Variable for which beta needs to be retrieved.
   * @return Estimate of beta for the variable.
   */
  public double beta(AuxiliaryVariable var);
}
