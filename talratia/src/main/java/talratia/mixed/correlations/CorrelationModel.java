package talratia.mixed.correlations;

import talratia.mixed.effects.CorrelationInformation;
import talratia.mixed.effects.CorrelationSelection;
import talratia.mixed.effects.RandomEffectVec;
import talratia.parameters.CorrelationParameterIF;

import java.io.Serializable;

import util.html.HtmlCode;

/**
 * Class representing a general correlation model for describing the correlations
 * between different RandomEffect objects. There are specific implementations
 * for different correlation structures (spatial, AR(1) time series sequence).
 */
public abstract class CorrelationModel<T extends RandomEffectVec>
implements Serializable
{
  private final T effects;

  /**
   * The effect vector is fixed for the model's life; forEffects builds a new model for other
   * effects.
   */
  public CorrelationModel (T effects)
  {
    this.effects = effects;
  }

  /**
   * Returns the correlation function's value at the given distance.
   */
  public abstract double value(double x);

  /**
   * Returns the derivative of the correlation function with respect to the correlation
   * parameter at the given distance.
   */
  public abstract double derivative(double x);

  public abstract CorrelationModel<T> forEffects (RandomEffectVec effects);

  /**
   * Returns the correlation parameter.
   */
  public abstract CorrelationParameterIF parameter();

  public abstract CorrelationMatrix matrix();

  public abstract HtmlCode description();

  public T effects()
  {
    return effects;
  }

  public abstract void initialize();

  public abstract boolean valid();

  /**
   * Registers this model on its effects before initializing, so initialize() can reach the
   * effects' phi.
   */
  public void use()
  {
    effects.setCorrelationModel(this);
    initialize();
  }

  /**
   * By default a model needs no extra correlation information; correlationInfo then returns null.
   */
  public boolean hasCorrelationInfo()
  {
    return false;
  }

  public CorrelationInformation correlationInfo (CorrelationSelection selection)
  {
  	return null;
  }
}
