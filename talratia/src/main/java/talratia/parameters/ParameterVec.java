/*
 * Groups parameters of one type into a named vector that is read and updated as a whole. Each
 * added component's change is also added to a composite change, so an algorithm can follow every
 * component through change(). value() gathers the current component values into a new Vec.
 * update() asks the subclass's calculate() for a target Vec and sets each component from it in
 * order, and set(Vec) does the same with a given vector. The methods that touch the components
 * synchronize on the vector.
 */
package talratia.parameters;

import talratia.algorithms.AlgorithmComponentIF;
import talratia.algorithms.ChangeFactory;
import talratia.algorithms.Changeable;
import talratia.algorithms.NullChange;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import matrix.Vec;

import util.concurrent.GuardedBy;
import util.contract.ClassInvariant;
import util.contract.Invariance;
import util.contract.N0;
import util.contract.PostCondition;
import util.contract.PreCondition;
import util.strings.ListSentence;

/**
 * A vector of parameters, updated simultaneously.
 * 
 * @param <T> the type of the parameter components
 */
public abstract class ParameterVec <T extends Parameter> 
  implements ParameterVecIF, AlgorithmComponentIF {
  
  //----------------------- Fields ----------------------------------//
  
  @N0 @GuardedBy ("this") private final CopyOnWriteArrayList<T> components; 

  /**
   * Caches the last vector built by value() or taken from update().
   */
  @GuardedBy ("this") private Vec value; 
  
  private final String name;
  /**
   * The composite change; entry k is the change of component k.
   */
  @N0 private final Changeable<Vec> change; 
  private final Invariance invariance;
  
  
  //----------------------- Constructor -----------------------------//
  
  
  public ParameterVec (String name, List<T> parameters) {
    PreCondition.notNull ("arg", name);
    this.name = name;
    this.components = new CopyOnWriteArrayList();
    change = ChangeFactory.create("Change of " + name);
    if (parameters != null) {
      for (T parameter: parameters) {
        this.add (parameter);
      }
    }
    // With no invariance object, add skips its invariant check.
    invariance = null;
  }
  
  
  public ParameterVec (String name) {
    this (name, null);
  }
  
  
  //----------------------- Queries ---------------------------------//
  
  
  @Override
  public String nameString () {
    return name;
  }
 
  
  public synchronized List<T> components () {
    // A read-only view; changes go through add and clear.
    return Collections.unmodifiableList (components);
  }
  
  
  //---------------------- Commands ---------------------------------//
  
  
  public synchronized void clear () {
    components.clear();
    change.clear();
  }
  
  
  public final synchronized void add (T component) {
    // A component with a NullChange is rejected, because its change joins the composite change.
    PreCondition.checkR (! (component.change() instanceof NullChange), "Null change");
    components.add (component);
    change.add (component.change());
    if (invariance != null) {
      invariance.check();
    }
  }
  
  
  //----------------------- Invariance ----------------------------
  
  
  @ClassInvariant
  private synchronized boolean checkChange () {
    boolean valid = true;
    for (int k = 0; k < components.size(); k++){
      // Requires the very same change object, not an equal one, at each position.
      valid &= change.elem(k) == elem(k).change();
    }
    return valid;
  }
  
  
  //------------------------- Override -------------------------//

  
  
  @Override
  public synchronized T elem (int k) {
    return components.get(k);
  }

  
  @Override
  public synchronized int dim () {
    return components.size();
  }

  
  public synchronized void set (Vec value) {
    // A vector of another length is ignored and no parameter changes; for example, a dim-2 vector
    // leaves all three components of a dim-3 vector untouched.
    if (value.dim() == components.size()) {
      PreCondition.checkR (value.dim() == components.size(), "dim");

      int ind = 0;
      for (Parameter parameter: components) {
        // Each component's own set applies, so a component fixed by its check box keeps its value
        // while its change is still updated.
        parameter.set(value.elem(ind++));
      }
    }
  }

  
  /**
   * @return The current parameter values, in the order in 
   * which they appear in the array of components. 
   */
  @Override
  public synchronized Vec value() {
    // Rebuilt from the components on every call, so the result always reflects their current
    // values.
    double[] val = new double[dim()];
    int ind = 0;
    for (Parameter component: components) {
      val[ind++] = component.value(); 
    }
    value = Vec.create(val);
    return value;
  }

  
  //------------------------------ Update -----------------------------//
  
  
  /**
   * Each particular instance establishes the particular method or 
   * sequence of steps to be used in a particular estimation problem. 
   * @return The target value, or null if a value cannot be calculated.
   */
  public abstract Vec calculate ();
  
  
  @Override
  public synchronized void update () {
    Vec updated = calculate();
    // A null result means no value could be calculated, and nothing changes.
    if (updated != null) {
      value = updated;
      if (updated.dim() == components.size()) {
        int ind = 0;
        for (T parameter: components) {
          parameter.set(value.elem(ind++));
        }
      }
      else {
        // A result of the wrong length is reported as a postcondition failure instead of being
        // applied.
        PostCondition.check(updated.dim() == components.size(),
        "Dimension error " + nameString());
      }
    }
  }
  
  
  //------------------------- AlgorithmComponent --------------------//
  
  
  @Override
  public synchronized Changeable change () {
    // The composite is rebuilt from the components' changes when its size differs from the
    // component count; for example, 2 entries for 3 components are replaced by all 3. Equal sizes
    // are kept as they are.
    if (change.dim() != this.dim()) {
      change.clear();
      for (T component: components) {
        change.add (component.change());
      }
    }
    return change;
  }
  
  
  /**
   * @return a string representation for displaying
   */
  @Override
  public synchronized String toString () {
    StringBuilder string = new StringBuilder(nameString() + ":");
    // With no components the text is the name followed by ":(empty)".
    if (components.size() == 0) {
      string.append("(empty)");
    }
    else {
      string.append(new ListSentence(components).toString());
    }
    return string.toString();
  }

  
}
