package talratia.mixed.correlations;

import talratia.mixed.effects.RandomEffectVec;
import talratia.mixed.effects.TimeEffects;
import talratia.parameters.CorrelationParameterIF;
import talratia.parameters.Rho;

import util.concurrent.GuardedBy;
import util.contract.PreCondition;
import util.html.HtmlCode;

public class ARCorrelationModel extends CorrelationModel<TimeEffects>
{
  @GuardedBy("this")
  private Rho rho;
  @GuardedBy("this")
  private CorrelationMatrix matrix;

  /**
   * Creates a correlation model of the AR(1) type.
   * @param u The time effects.
   * @param rho The correlation parameter rho.
   */
  public ARCorrelationModel (TimeEffects u, Rho rho)
  {
    super (u);
    this.rho = rho;
    this.matrix = new TimeCorrelationMatrix(this);
  }

  public ARCorrelationModel (TimeEffects u)
  {
    this (u, null);
    // this(u, null) built a matrix around a null rho, so both fields are set again here.
    this.rho = new Rho(u);
    this.matrix = new TimeCorrelationMatrix(this);
  }

  /**
   * Returns the correlation function's value at the given distance.
   */
  @Override
  public synchronized double value(double dist)
  {
    // Distances must be non-negative; the AR(1) value is rho^d / (1 - rho^2), e.g. rho 0.5, d 2
    // gives 0.25/0.75 = 1/3.
    PreCondition.checkR(dist >= 0, "negative");
    // A rho of plus or minus one makes this zero and the value infinite.
    double coeff = 1.0 - rho.power(2.0);
    double value = 0;
    if (dist == 0)
    {
      // At distance zero this equals rho^0 / coeff, handled apart from the power call.
      value = 1.0/coeff;
    }
    else
    {
      value = rho.power(dist)/coeff;
    }
    return value;
  }
  /**
   * Returns the derivative of the correlation function with respect to the correlation
   * parameter at the given distance.
   */
  @Override
  public synchronized double derivative(double dist)
  {
    PreCondition.checkR(dist >= 0, "negative");
    double f = rho.power(dist);
    double g = 1.0 - rho.power(2.0);
    double fp = dist * rho.power(dist-1.0);
    double gp = -2.0 * rho.value().doubleValue();
    // Quotient rule on f/g with f = rho^d and g = 1 - rho^2.
    return (fp * g - gp *f)/(g*g);
  }

  @Override
  public synchronized CorrelationModel<TimeEffects> forEffects (RandomEffectVec effects)
  {
    ARCorrelationModel model = new ARCorrelationModel (TimeEffects.class.cast(effects));
    // The new model shares this model's rho and matrix objects, not copies.
    synchronized (model)
    {
      model.rho = rho;
      model.matrix = matrix;
    }
    return model;
  }

  /**
   * Returns the correlation parameter.
   */
  @Override
  public synchronized CorrelationParameterIF parameter()
  {
    return rho;
  }

  @Override
  public synchronized CorrelationMatrix matrix()
  {
    return matrix;
  }

  @Override
  public HtmlCode description()
  {
    return (new HtmlCode()).text("defined by AR(1)");
  }

  @Override
  public String toString()
  {
    return "correlated in time (AR(1))";
  }

  @Override
  public void initialize() {}

  @Override
  public boolean valid()
  {
    return true;
  }
}
