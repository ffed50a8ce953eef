package talratia.mixed;

import talratia.exception.DomException;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;
import talratia.mixed.effects.RandomEffectVec;
import talratia.models.EstimationMethodIF;

import java.util.List;

import matrix.Matrix;
import matrix.SingularException;
import matrix.Vec;

import util.exceptions.Hint;

/**
 * Calculates the matrix
 * <p>
 * T<sup>phi</sup> = T<sup>rho</sup> + T<sup>rho</sup> W T<sup>rho</sup>.
 * </p>
 */
public class Tphi extends Tmatrix
{
  private final Tmatrix tMatrix;

  public Tphi (Tmatrix t, RandomPart randomPart, List<RandomEffectVec> effects,
               Matrix x, EstimationMethodIF method, Vec weights)
  {
    super (randomPart, effects, x, method, weights);
    tMatrix = t;
  }

  /**
   * Defines the correct calculation. Overrides the inherited method.
   * @return An implementation of the mathematical procedure that is
   * executed when T<sup>phi</sup> is demanded.
   */
  @Override
  protected Matrix calculateValue ()
  {
    Matrix val = null;
    // A null source T-matrix yields a null value rather than an error.
    if (tMatrix != null)
    {
      Matrix b = null;
      Matrix t = tMatrix.value();
      try
      {
        synchronized (this)
        {
          // Inverting X'X minus X'Z T Z'X gives [X'V^-1 X]^-1; a singular result means the x
          // columns are collinear, so the run is stopped after logging a hint.
          b = xtx.minus(xtz.prod(t).prod(ztx)).inv();                             // b := [X'V^{-1}X]{-1} (with V^{-1} = T^{rho})
        }
      }
      catch (SingularException ex)
      {
        ErrorLogger.log(new DomException("Singular Matrix", new Hint("Remove some x variables")));
        throw new DontContinueException();
      }
      synchronized (this)
      {
        // Uses the same t as the inversion, so both terms refer to one snapshot of T-rho.
        val = t.plus(t.prod(ztx).prod(b).prod(xtz).prod(t));                   // T^{phi} = T^{rho} + (T^{rho} Z'X b X'Z T^{rho})
      }
    }
    return val;
  }

  @Override
  public String name()
  {
    return "T-phi";
  }
}
