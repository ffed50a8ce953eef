package talratia.parameters;

import talratia.algorithms.AlgorithmComponentIF;
import talratia.algorithms.ChangeFactory;
import talratia.algorithms.Changeable;
import talratia.models.ModelIF;

import java.io.Serializable;

import matrix.ConstantVec;
import matrix.Vec;

import util.concurrent.GuardedBy;

/**
 * A vectorial model component that represents the residual of the model,
 * i.e. e = y-m(Theta)
 */
public class Residual implements AlgorithmComponentIF, Serializable {
  /**
   * Model of which this one object is an element.
   */
  private final ModelIF model;

  /**
   * Current value.
   */
  @GuardedBy("this")
  private Vec value;
  
  /**
   * Record change of this component.
   */
  @GuardedBy("this")
  private final Changeable<Double> change;

  /**
   * The serial id is kept fixed so that serialized residuals stay readable.
   */
  @SuppressWarnings("hiding")
  public static final long serialVersionUID = 190308L;
  
  /**
   * Make the residual for a certain model.
   *
   * @param model Model which the residual needs to represent.
   */
  public Residual(ModelIF model) {
    this.model = model;
    // A model without a response vector leaves the value null until calculate runs.
    if (model.y().asVec() != null) {
      // The residual starts as all zeros of the response length, so the sum of squares is 0 before
      // the first fit.
      value = new ConstantVec(model.y().asVec().dim(), 0.0);
    }
    change = ChangeFactory.create("SSE", 0.0, 0.0);
  }

  /**
   * Delete value.
   */
  public synchronized void delete() {
    value = null;
  }
  
  /**
   * Get one element of the Residual as a AlgorithmComponentIF.
   * 
   * @param k Index of the element.
   */
  public Parameter elem(final int k) {
    return new ResidualElement(k);
  }

  /**
   * Set the value to the arguments.
   *
   * @param value New value for the residual component.
   */
  public synchronized void set(final Vec value) {
    if (value != null) {
      // The incoming vector is copied, so later changes by the caller do not reach this residual.
      // A null argument leaves the current value unchanged.
      this.value = Vec.create(value.copy());
    } 
  }

  /**
   * Expose the value.
   *
   * @return Residual value.
   */
  public synchronized Vec value() {
    return value;
  }

  /**
   * String representation of the vectorial component.
   */
  @Override
  public synchronized String toString() {
    return (value == null) ? "e" : "e=" + value.toString();
  }

  /**
   * Get sum of squared residuals.
   */
  public synchronized double sumOfSquares() {
    // This throws when the value is null, for example after delete or when the model has no
    // response.
    return value.square().sum();
  }

  /**
   * calculate the value e = y - m(x,u)
   */
  public synchronized void calculate() {
    // The residual is y minus the fit, and the change record is updated with the new SSE in the
    // same locked step.
    value = model.y().asVec().minus(model.fit());
    change.update(sse());
  }
  
  /**
   * Get sum of squared errors.
   * 
   * @return Sum of squared errors.
   */
  public double sse() {
    return sumOfSquares();
  }
  
  @Override
  public void update() {
    calculate();
  }
  
  @Override
  public synchronized Changeable change() {
    return change;
  }

  /**
   * A class given a model vector and returning elements as a model component
   * 
   */
  private class ResidualElement extends Parameter {
    /**
     * Vector index of the residual of which this one object is an element.
     */
    final private int index;

    /**
     * Make a vector element.
     * 
     * @param k Index of the vector element.
     */
    public ResidualElement(int k) {
      super("e<sub>" + k + "</sub>", 0d);
      index = k;
    }

    /**
     * Update the component to the value prescribed by the algorithm.
     */
    @Override
    public void update() {
      // Locking the outer residual keeps the element read consistent with concurrent calculate or
      // delete calls.
      synchronized(Residual.this) {
        set(Residual.this.value.elem(index));
      }
    }

    /**
     * Does this component allow to fix its value
     * 
     * @return Whether this parameter is fixable.
     */
    @Override
    public boolean isFixable() {
      return false;
    }

  } // end private class ResidualElement
  
  /**
   * Make a copy for the same model that refers to the current value.
   * 
   * @return Copy.
   */
  public Residual copy() {
    Residual copy = new Residual(model);
    synchronized(copy) {
      // The copy shares the current vector object instead of duplicating it.
      copy.value = value();
    }
    return copy;
  }

} // end residual component
