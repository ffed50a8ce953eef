package talratia.parameters;

import java.io.Serializable;

import matrix.Vec;

import util.name.Named;

/**
 * A named collection of {@link Parameter}, whose values form a {@link Vec}.
 */
public interface ParameterVecIF extends Named, Serializable {
  
  
  /**
   * Entries are ordered as the components of the collection.
   */
  public Vec value ();
  
  public Parameter elem (int k);
  
  public int dim ();
  
}
