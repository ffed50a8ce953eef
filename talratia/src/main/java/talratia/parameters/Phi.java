package talratia.parameters;

import talratia.exception.DomException;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;
import talratia.mixed.Tmatrix;
import talratia.mixed.effects.RandomEffectVec;

import matrix.Matrix;
import matrix.SingularException;

import util.exceptions.Cause;
import util.exceptions.Hint;
import util.html.HtmlCode;
import util.name.Named;

/**
 * Element of a diagonal matrix of variances for a set of random effects.
 */
public class Phi extends Parameter implements Cloneable {
  /**
   * Lower bound for the variance, keeping it strictly positive so the update never sets a zero
   * variance and later divisions by phi stay finite.
   */
  private static final double MIN = 1E-20;
  
  /**
   * Effects of which this one object is an element.
   */
  private final RandomEffectVec u;

  /**
   * Default starting value of this parameter.
   */
  private static final double DEFAULT = 1.0;

  public Phi(RandomEffectVec effects) {
    // The parameter starts at 1.0 and is bounded to the range from MIN to positive infinity.
    super(name(effects), DEFAULT, MIN, Double.POSITIVE_INFINITY);
    u = effects;
  }

  private static final String name(RandomEffectVec u) {
    // A null effect gives an empty subscript, so the name can still be built before the effect is
    // known.
    String subscript = (u == null) ? "" : u.subscript();
    return new HtmlCode().phi().sub(subscript).toString();
  }
  
  /**
   * Make a shallow copy of this object.
   */
  @Override
  public Phi clone() throws CloneNotSupportedException {
    return (Phi)super.clone();
  }

  /**
   * Default value of Phi.
   */
  @Override
  public Double defaultValue() {
    return DEFAULT;
  }

  @Override
  public int dim() {
    return 1;
  }

  /**
   * Identifier for Phi is an identifier for the random effect it corresponds to.
   */
  @Override
  public Named id() {
    return u.classifier();
  }
  
  /**
   * Calculate the next update value according to the algorithm.
   */
  @Override
  public void update() {
    // prepare values
    Tmatrix tphi = u.model().randomPart().tphi();
    Sigma2 sigma2 = u.model().randomPart().sigma2();
    Matrix T = tphi.block(u);
    Matrix invA = null;
    try {
      // The inverse correlation matrix is needed both for the quadratic form and for the trace
      // product, so it is computed once.
      invA = u.correlationMatrix().value().inv();
    } catch(SingularException ex)  {
      ErrorLogger.log(
          "Singular correlation matrix of effects",
          new DomException(
              "Singular Matrix Error",
              new Cause("Correlation matrix of effects is singular."), 
              new Hint("Simplify the correlations of random effects or rescale coordinates.")
          )
      );
      // Fitting cannot go on without the inverse, so the error is logged and the run is stopped
      // here.
      throw new DontContinueException();
    }
    double qf = invA.quadraticForm(u.value());
    double tr = Matrix.traceProd(T, invA);
    
    // Mean per effect dimension of the trace term plus the scaled quadratic form. For example, dim
    // 2, tr 0.4 and qf 3.2 with sigma2 2 gives (0.4 + 1.6) / 2 = 1.0.
    double newPhi = 1.0/u.dim() * (tr + qf/sigma2.value().doubleValue());
    
    // set value
    set(newPhi);
  }

  /**
   * Phi can be fixed at a certain value to avoid automatic updating.
   */
  @Override
  public boolean isFixable() {
    return true;
  }

}
