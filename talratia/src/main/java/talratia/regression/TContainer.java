package talratia.regression;

/**
 * Contains t statistics of any x variable in a model.
 */
public interface TContainer {
  
  /**
   * Beta t statistics for the x-variable of a regression model.
   * @param x - x-variable
   * @return t
   */
  double t(AuxiliaryVariable x);
}
