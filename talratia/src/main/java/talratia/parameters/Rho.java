package talratia.parameters;

import talratia.mixed.Tmatrix;
import talratia.mixed.correlations.EMatrix;
import talratia.mixed.correlations.FMatrix;
import talratia.mixed.effects.RandomEffectVec;

import matrix.Matrix;

import util.contract.PreCondition;
import util.name.Named;

/**
 * Correlation parameter of correlated random effects.
 */
public class Rho extends Parameter implements CorrelationParameterIF, Cloneable {
  private final RandomEffectVec u;
  
  /**
   * Boundaries on the possible value of the correlation Rho.
   */
  public static final double MIN = -0.999;

  /**
   * The bounds keep the correlation strictly inside (-1, 1), so the 1 - rho squared term in
   * calculate never reaches zero.
   */
  public static final double MAX = .999;

  /**
   * Default starting value of this parameter.
   */
  private static final double DEFAULT = .3d;

  /**
   * Initialize parameter to starting value.
   * 
   * @param u Effect to which this element belongs.
   */
  public Rho(RandomEffectVec u) {
    super("&#961;", DEFAULT, MIN, MAX);
    PreCondition.notNull("arg", u);
    this.u = u;
  }

  /**
   * Make a shallow copy of this object.
   */
  @Override
  public Rho clone() throws CloneNotSupportedException {
    return (Rho)super.clone();
  }
  
  public void setRange(double maxdist) {
    // nothing to do
  }
  
  /**
   * Identifier for Rho is an identifier for the random effect it corresponds to.
   */
  @Override
  public Named id() {
    return u.classifier();
  }
  
  /**
   * Returns coefficient for the rho calculation.
   * 
   * @return Coefficient.
   */
  protected double coefficient() {
    // Subclasses may override this coefficient, which scales the 1/(1 - rho squared) term in the
    // update.
    return 2;
  }

  /**
   * Create the E matrix to be used in the algorithm.
   */
  protected Matrix createE() {
    int periods = u.dim();
    return new EMatrix(periods);      
  }
  
  /**
   * Create the F matrix to be used in the algorithm.
   */
  protected Matrix createF() {
    int periods = u.dim();
    return new FMatrix(periods);      
  }
  
  /**
   * Calculate the next value of the correlation parameter.
   */
  private double calculate() {
    // get all the data (just as in the Algorithm)
    Tmatrix T = u.model().randomPart().tphi();
    Sigma2 s2 = u.model().randomPart().sigma2();
    Matrix T1 = T.block(u);
    
    double coeff = coefficient();
    Matrix E = createE();
    Matrix F = createF();
    
    // Numerator of the update: the F-weighted trace and quadratic form, scaled by 1/phi.
    double part1 = (Matrix.traceProd(T1, F) + 1/s2.value().doubleValue()*F.quadraticForm(u.value()))/u.phi().value().doubleValue();
    double part2 = 
      coeff/(1-square())
      + 2/u.phi().value().doubleValue()*(Matrix.traceProd(T1, E) + E.quadraticForm(u.value())/s2.value().doubleValue());
    
    // The new correlation is the negative ratio of the two parts. The range set in the constructor
    // bounds it to the allowed values.
    return -part1/part2;
  }

  /**
   * Update the correlation parameter value.
   */
  @Override
  public void update() {
    set(calculate());
  }

  /**
   * Correlation parameter can be fixed.
   */
  @Override
  public boolean isFixable() {
    return true;
  }

} // end correlation parameter
