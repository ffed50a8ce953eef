package talratia.mixed;

import talratia.data.role.Response;
import talratia.exception.ErrorLogger;
import talratia.models.EstimationMethodIF;
import talratia.parameters.Residual;

import java.util.Objects;

import matrix.ConstantVec;
import matrix.Matrix;
import matrix.SingularException;
import matrix.Vec;

import util.concurrent.GuardedBy;
import util.contract.PreCondition;

/**
 * ML algorithm.
 * Solution of of mixed model equations with regular inverse matrix.
 * needs T matrix of random effects model.
 * Applying the inverted T matrix of random effects. 
 * If singular uses generalized inverse (same solutions for fixed component,
 * random effects bilt w/ GINV non comparable to other methdos).
 * 
 *
 */
public class ML implements EstimationMethodIF
{
  @GuardedBy("this") private Vec y;        // observed vector
  private Matrix x;                        
  private Matrix z;       
  private Matrix xtx;                      // x'x
  private Matrix xty;                      // x'y
  private Matrix xtz;                      // x'z
  private Matrix ztx;                      // z'x
  private Matrix zy;                       // z'y
  private Tmatrix t;                       // block of mixed model equations matrix 
  private boolean singularity;
  private boolean initialized;
  // no weight
  
  /**
   * initializing CTOR used only for inheritance
   */
  public ML()
  {
    
  }
  
  /**
   * initialization: sets matrices needed for calculations 
   * @param weight vector of weights
   * @param x regressor design matrix
   * @param z matrix (0, 1) of effects
   * @param t Tmatrix of mixed model equations
   * @param y response
   */
  public ML(Vec weight, Matrix x, Matrix z, Tmatrix t, Response y)
  {
    // The weight and t arguments are not checked and t may be null; weights are never stored.
    PreCondition.notNull("arg.", x, z, y);
    this.y = y.asVec();
    this.t = t;
    this.x = x;
    this.z = z;
    // The cross products are built lazily on the first call to beta() or sigma2().
    this.initialized = false;
  }
  
  private synchronized void  createMatrices() {
    xtz = xtz(x, z);
    ztx = xtz.transpose();
    zy = zy(z, y);  
    xtx = xtx(x);
    xty = xty(x, y);

    initialized = true;
  }
  
  /**
   * observations, inluding that contained in subclasses
   * @return observations
   */
  protected synchronized Vec y()
  {
    return y;
  }
  
  /*
   * matrices and vectors calculated only once:
   */
  protected synchronized Matrix xtz(Matrix x, Matrix z)
  {
    return x.t().prod(z);
  }

  protected synchronized Matrix zy(Matrix z, Vec y)
  {
    // Uses the stored y, not the argument; the same holds for xty.
    return z.t().prod(Matrix.create(this.y));
  }

  protected synchronized Matrix xtx(Matrix x)
  {
    return x.t().prod(x);
  }

  protected synchronized Matrix xty(Matrix x, Vec y)
  {
    return x.t().prod(this.y);
  }

  public String nameString()
  {
    return "ML";
  }

  /**
   * returns solution for the mixed model equations
   * @return estimate of regression coefficients
   */
  public synchronized Vec beta()
  {
    if (!initialized) {
      createMatrices();
    }
    
    Matrix xSx = null, xSy = null;
    
    // When T has no value, the random part is dropped and beta is plain least squares: b =
    // (X'X)^-1 X'y.
    if (t != null && t.value() != null) {
      Matrix XtZT = xtz.prod(t.value());
    
      // Schur complement: X'X - X'Z T Z'X, and likewise X'y - X'Z T Z'y.
      xSx = xtx.minus(XtZT.prod(ztx));
      xSy = xty.minus(XtZT.prod(zy));
    }
    else
    {
      xSx = xtx;
      xSy = xty;
    }

    Vec b = null;
    
    try {
      singularity = false;
      // The flag is reset on every solve, so singular() reports only the latest call.
      b = xSx.solve(xSy).col(0);
    }
    catch (SingularException ex) {
      singularity = true;
      // On singularity a generalized inverse gives a solution and the exception is only logged.
      b = xSx.ginv().prod(xSy).col(0);
      ErrorLogger.log(ex);
    }
    
    return b;
  }

  /**
   * returns ML degrees of freedom
   */
  public synchronized int df()
  {
    // The ML divisor is n, with no subtraction for fitted fixed effects.
    return y.dim();
  }

  /**
   * returns estimator of sigma2
   * @param e residuals
   * @return estemator of sigma2
   * @todo check df (T matrix?)
   */
  public synchronized double sigma2(Residual e)
  {
    if (!initialized) {
      createMatrices();
    }
    
    // Sum of y weighted by the residuals, divided by n.
    return y.weightedBy(e.value()).sum() / df();
  }

  /**
   * prints method name
   */
  public String toString()
  {
    return nameString();
  }

  /**
   * tells weather reversed matrix was singular
   */
  public synchronized boolean singular()
  {
    return singularity;
  }

  public boolean usesWeights()
  {
    return false;  // ML estimation does not change weights left inside
  }
  
  /**
   * returns unit weights
   */
  public synchronized Vec weights()
  {
    return new ConstantVec(y().dim(),1.0);
  }

  /**
   * rough verification for ML equality
   */
  public boolean equals(Object arg)
  {
    boolean equals = (this == arg);
  
    if (!equals)
    {
      if (arg == null || arg.getClass() != getClass())
        equals = false;
      else
      {
        ML argv = (ML)arg;
                  
      if (y == null)
        equals = (argv.y == null);
      else
      {
        // Only this object is locked; fields of the other object are read without its lock.
        synchronized(this) // locking avoids interference by updates
        {
          equals = Objects.equals(argv.y, y);
          equals &= Objects.equals(argv.t, t);
          equals &= Objects.equals(argv.x, x);
          equals &= Objects.equals(argv.z, z);
        }
      }
      }        
    }
    return equals;
  }

  public int hashCode()
  {
    // A constant hash keeps the hashCode contract whatever fields equals compares.
    return 0;
  }
}
