package talratia.mixed.correlations;

import talratia.mixed.effects.TimeVaryingEffects;
import talratia.parameters.Rho;

import matrix.IdMatrix;
import matrix.KroneckerMatrix;
import matrix.Matrix;

import util.name.Named;

/**
 * <p>
 * In this class, time-related effects are modelled by cross-correlations between time
 * periods corresponding to an AR(1) time series sequence.
 * </p>
 */
public class RhoKronecker extends Rho implements Cloneable
{
  private final TimeVaryingEffects u;

  /**
   * Creates the correlation parameter for the given time-varying effects.
   * @param u The time-varying effects.
   */
  public RhoKronecker (TimeVaryingEffects u)
  {
    super (u);
    this.u = u;
  }

  @Override
  public RhoKronecker clone()
  throws CloneNotSupportedException
  {
    return (RhoKronecker) super.clone();
  }

  @Override
  protected double coefficient()
  {
    // Twice the domain count, as used by the Rho base class.
    return 2.0*u.noOfDomains();
  }

  @Override
  protected Matrix createE()
  {
    // The Kronecker product with the identity repeats one per-period block for each domain.
    IdMatrix id = new IdMatrix(u.noOfDomains());
    return new KroneckerMatrix (id, new EMatrix(u.periods()));
  }

  @Override
  protected Matrix createF()
  {
    IdMatrix id = new IdMatrix (u.noOfDomains());
    return new KroneckerMatrix (id, new FMatrix(u.periods()));
  }

  @Override
  public Named id()
  {
    return u.time();
  }

  /**
   * Always returns false.
   */
  @Override
  public boolean isFixable()
  {
    // This parameter can never be fixed.
    return false;
  }

}
