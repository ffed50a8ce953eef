package talratia.regression;

/**
 * Classes interested on the variable list
 * of the model.
 */
public interface VariableListListener {

  /**
   * Notifies about new variable list.
   * @param vars - new variables
   */
  void changed(Iterable<AuxiliaryVariable> vars);
  
}
