package talratia.regression;

import talratia.data.DatasetIF;
import talratia.data.role.PopulationIF;
import talratia.models.ModelIF;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import matrix.BaseVec;
import matrix.ConstantVec;
import matrix.Vec;

import util.collections.IdKey;
import util.collections.Keyed;
import util.concurrent.GuardedBy;
import util.contract.N0;
import util.name.MutableName;
import util.name.NameListener;

/**
 * Single independent variable of a Regression model. An auxiliary variable is
 * a variable X that may possibly influence a response Y. It is backed by a
 * variable of a dataset.
 *
 */
public class AuxiliaryVariable extends BaseVec<Double> implements Keyed<IdKey>, Comparable<AuxiliaryVariable>, Serializable {
  /**
   * Retrieval dataset.
   */
  @N0
  private final DatasetIF data;
  
  /**
   * Variable retrieved from the dataset.
   */
  @N0
  private final BaseVec var;
  
  /**
   * Lazily filled cache of the variable's values, guarded by this object's lock.
   */
  private @GuardedBy("this") Vec vec;
  
  public static final String NOT_FOUND = "?";
  
  @SuppressWarnings("hiding")
  public static final long serialVersionUID = 190308L;
  
  public AuxiliaryVariable(@N0 DatasetIF data, @N0 String name) {
    this.data = data;
    // Fails fast when the name is missing, so var is never null after this constructor.
    if (!data.contains(name)) {
      throw new IllegalArgumentException("Data " + data.getClass() + " " + data.nameString() + " does not contain variable " + name);
    }
    var = data.variable(name);
  }
  
  /**
   * Make a new variable object based on an existing one.
   * 
   * @param data Dataset where the variable has been defined.
   * @param var Variable of the dataset.
   */
  public AuxiliaryVariable(DatasetIF data, BaseVec var) {
    this.data = data;
    this.var = var;
  }
  
  /**
   * A new object with its own data, while the original variable name is reused.
   * 
   * @param data New data to be used in a new model.
   * @return New variable with same name but different data.
   */
  public AuxiliaryVariable subset(DatasetIF data, List<Integer> observations) {
    // The observations argument is not used. The variable is looked up again by name in the new
    // data.
    return new AuxiliaryVariable(data, nameString());
  }
  
  /**
   * An auxiliary variable can define its own constant.
   * 
   * @return Constant corresponding to this auxiliary variable.
   */
  public Constant correspondingConstant() {
    return new Constant(data);
  }

  /**
   * A collection containing the numeric variable only to standardize treatment of
   * numeric and categorical variables. Categorical variables should be overriding
   * this method.
   * 
   * @return Singleton of the variable.
   */
  public List<AuxiliaryVariable> components() {
    return Collections.singletonList(this);
  }
  
  /**
   * All components of the variable.
   * 
   * @return Same as {@link #components()}.
   */
  public List<AuxiliaryVariable> allComponents() {
    return components();
  }


  /**
   * Get the variable of the population with the name of this variable.
   * 
   * @param population Transformed population.
   * @return Variable of the population, or zeros when it is not found.
   */
  public BaseVec toVec(PopulationIF population) {
    // The lookup is by the short name of the variable, whatever dataset is passed to popName.
    String name = popName(population.actor());
    BaseVec found = population.actor().variable(name);
    // if not found in the population return zeros
    return (found == null) ? new ConstantVec(dim(), 0d) : found;
    
  }
  
  @Override
  public synchronized Vec toVec() {
    if (vec == null) {
      // The conversion runs only once per object. Later changes to var are not seen.
      vec = var.toVec();
    }
    return vec;
  }
  
  public synchronized String popName(DatasetIF data) {
    return var.name().toShortString();
  }
  
  @Override
  public boolean isConstant() {
    return var.isConstant();
  }
  
  @Override
  public String nameString() {
    return var.nameString();
  }
  
  @Override
  public String toString() {
    return nameString();
  }

  public Boolean included(ModelIF model) {
    boolean found = false;
    for (AuxiliaryVariable aux : model.x()) {
      // True when any regressor of the model has the same name. Matching is by name only, not by
      // identity.
      found |= aux.nameString().equals(nameString());
    }
    return found;
  }

  @Override
  public int compareTo(AuxiliaryVariable o) {
    return nameString().compareTo(o.nameString());
  }

  @Override
  public int dim() {
    return var.dim();
  }

  @Override
  public IdKey key() {
    return var.key();
  }

  @Override
  public void removeNameListener(NameListener listener) {
    var.removeNameListener(listener);
  }
  
  @Override
  public void addNameListener(NameListener listener) {
    var.addNameListener(listener);
  }
  
  @Override
  public boolean equals(Object arg) {
    boolean equals = this == arg; 
    if (!equals) {
      if (arg == null || arg.getClass() != getClass()) {
        equals = false;
      } else {
        AuxiliaryVariable argv = (AuxiliaryVariable) arg;
        // Equality goes through the backing variable, while hashCode uses its name. Equal
        // variables must therefore share a name.
        equals = argv.var.equals(var);
      }
    }
    return equals;
  }
  
  @Override
  public int hashCode() {
    return name().hashCode();
  }
  
  @Override
  public MutableName name() {
    return var.name();
  }

  public AuxiliaryVariable forData(DatasetIF data) {
    return new AuxiliaryVariable(data, nameString());
  }

  @Override
  public double elem(int k) {
    return var.elem(k);
  }

  @Override
  public Double elemObject(int k) {
    // This throws a NullPointerException if the backing variable returns null for the element.
    return var.elemObject(k).doubleValue();
  }

  @Override
  public @SuppressWarnings("unchecked") Class<? extends Number> type() {
    return var.type();
  }

  @Override
  public void clear() {
  }
  
}
