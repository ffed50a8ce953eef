package talratia.regression;

import talratia.data.Dataset;
import talratia.data.DatasetIF;
import talratia.data.DynamicConstantIVec;
import talratia.models.ModelIF;
import talratia.roles.RoleIF;

/**
 * The intercept column of a regression, always named "1".
 */
public class Constant extends AuxiliaryVariable {
  public static final String NAME = "1";

  /**
   * Make a constant for an empty dataset with a certain number of observations.
   * 
   * @param dim Number of observations.
   */
  public Constant(int dim) {
    this(new Dataset(dim));
  }

  /**
   * Make a constant for a specific dataset.
   * 
   * @param data Dataset for which a constant is needed.
   */
  public Constant(DatasetIF data) {
    super(data, NAME);
  }
  
  public Constant(RoleIF<DatasetIF> data) {
    // The dimension is read from the role's current actor, so it follows changes of the dataset
    // behind the role.
    super(data.actor(), new DynamicConstantIVec(NAME, 1) {
      @Override
      public int dim() {
        return data.actor().dim();
      }
      
    });
  }
  
  @Override
  public String popName(DatasetIF data) {
    return NAME;
  }
  
  public boolean is1() {
    // This always returns true, which marks an object as the intercept.
    return true;
  }
  
  @Override
  public String nameString() {
    return NAME;
  }
  
  @Override
  public Boolean included(ModelIF model) {
    // The intercept counts as part of every model.
    return Boolean.TRUE;
  }
  
  @Override
  public String toString() {
    return nameString();
  }
  
  @Override
  public boolean equals(Object arg) {
    boolean equals = this == arg; 
    if (!equals) {
      if (arg == null || arg.getClass() != getClass()) {
        equals = false;
      } else {
        Constant argv = (Constant) arg;
        // Constants are equal when their lengths are equal, whatever dataset backs them.
        equals = argv.dim() == dim();
      }
    }
    return equals;
  }
  
  @Override
  public int hashCode() {
    // A fixed hash is consistent with equality based on length alone.
    return 0;
  }
}
