package talratia.parameters;

import talratia.exception.DomException;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;
import talratia.mixed.InformationMatrix;
import talratia.mixed.Tmatrix;
import talratia.mixed.correlations.CorrelationMatrix;
import talratia.mixed.correlations.CorrelationModel;
import talratia.mixed.correlations.NoCorrelationModel;
import talratia.mixed.effects.RandomEffectVec;

import matrix.Matrix;
import matrix.SingularException;

import util.exceptions.Cause;
import util.exceptions.Hint;
import util.html.HtmlCode;
import util.name.Named;

/**
 * Parameter of the spatial correlation model of random effects.
 */
public class Alpha extends Parameter implements CorrelationParameterIF, Cloneable {
  
  private final CorrelationModel model;
  private final RandomEffectVec u;
  public final static double DEFAULT = 0.5;
  
  public Alpha (CorrelationModel model, RandomEffectVec u) {
    super (new HtmlCode().alpha().toString(), DEFAULT);
    super.setMin (0.0);
    set (DEFAULT);
    this.model = model;
    this.u = u;
  }
  
  @Override
  public Alpha clone () throws CloneNotSupportedException {
    return (Alpha)super.clone();
  }

  @Override
  public Named id () {
    return u.classifier();
  }
  
  
  /**
   * Derivative of the log-likelihood with respect to alpha.
   */
  public double dldalpha () throws DomException {
    // Every quantity is read from the model that owns u, so the derivative reflects the current
    // values of sigma2, phi and the correlation matrix.
    Tmatrix T = u.model().randomPart().tphi();
    Sigma2 sigma2 = u.model().randomPart().sigma2();
    CorrelationMatrix corr = u.correlationMatrix();
    Phi phi = u.phi();
    Matrix invA = null;
    // A singular correlation matrix stops the algorithm here, after logging, rather than
    // propagating a DomException to the caller.
    try {
      invA = corr.value().inv();
      
    } catch (SingularException ex) {
      ErrorLogger.log (new DomException (
        "Singular Matrix Error", 
        new Cause ("Singular spatial correlation matrix"),
        new Hint ("Check coordinates and the model of spatial correlations of random effects.")
      ));
      throw new DontContinueException();
    }
    
    Matrix Ad = corr.derivative();
    // The result is -0.5*(tr(A^-1 dA) - tr(A^-1 T A^-1 dA)/phi - u'A^-1 dA A^-1 u/(sigma2*phi));
    // phi and sigma2 divide, so zero values give infinities or NaN.
    double part1 = Matrix.traceProd(invA, Ad);
    double part2 = Matrix.traceProd(
        invA.prod(T.value()), invA.prod(Ad)
        )/phi.value().doubleValue();
    Matrix Q = invA.prod(Ad).prod(invA);
    double part3 = Q.quadraticForm(u.value()) / (sigma2.value().doubleValue() * phi.value().doubleValue());
    return -0.5*(part1 - part2 - part3);
  }

  private double calculate () throws DomException {   
    // One scoring step in alpha alone, as sigma2 and phi have their own updates: the new alpha
    // is the old value plus the score over the information of alpha, element (2,2) of the
    // information matrix. (Element (2,2) of its inverse belongs to a step of all parameters
    // together; alone it overshoots and the iterations oscillate.)
    Matrix inf = new InformationMatrix(u.model().results()).value();
    if (inf.elem(2, 2) == 0.0) {
      throw new DomException (
        "Singular Matrix Error", 
        new Cause ("Singular information matrix"), 
        new Hint ("Redefine coordinates or simplify the correlation model. ")
      );
    }
    double b22 = 1.0 / inf.elem(2, 2);
    double dalpha = dldalpha();
    return this.value() + b22*dalpha;
  }

  
  /**
   * The user may keep the parameter fixed.
   */
  @Override
  public boolean isFixable() {
    return true;
  }
  
  
  @Override
  public void update () {
    // Without spatial correlation there is no alpha to estimate, so the value is left unchanged.
    if (! (model instanceof NoCorrelationModel) ) {
      try {
        double newValue = calculate ();
        set (newValue);
        
      } catch (DomException ex) {
        ErrorLogger.log("Estimation of alpha fails", ex);
        throw new DontContinueException ("Estimation of alpha fails", ex);
      }
    }
  }
}
