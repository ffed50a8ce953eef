package talratia.mixed;

import talratia.exception.DomException;
import talratia.mixed.correlations.ARCorrelationModel;
import talratia.mixed.correlations.CorrelationModel;
import talratia.mixed.correlations.ExponentialCorrelationModel;
import talratia.mixed.effects.RandomEffectVec;
import talratia.mixed.effects.TimeEffects;
import talratia.mixed.effects.TimeVaryingEffects;
import talratia.parameters.Phi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import matrix.Matrix;
import matrix.SingularException;

import util.concurrent.GuardedBy;
import util.exceptions.Cause;
import util.exceptions.Hint;
import util.exceptions.InternalException;
import util.lists.Finder;

/**
 * Fisher information matrix.
 */
public class InformationMatrix
{
  private final MixedModelResultsIF model;
  private final List<RandomEffectVec> effects;
  @GuardedBy("this") private Matrix value;
  
  /**
   * initializes
   * @param model
   */
  public InformationMatrix(MixedModelResultsIF model)
  {
    this.model = model;
    this.effects = Collections.unmodifiableList(new ArrayList<RandomEffectVec>(model.randomEffects()));
    
    // The dimension and index layout below only handle one or two effects.
    if (effects.size() > 2)
      throw new InternalException("Only two random effects allowed");
  }

  /**
   * computes information matrix for any couple of (m-th, h-th) random effects
   * @param effect1 
   * @param effect2 null: only one effect modeled
   * @throws SingularException 
   * @example information matrix notation:
   * with n random effects: 
   * sigma2, phi1, ..., sigma_p^2 
   * 
   * with two modelled effects:
   * sigma2, phi1, phi2, ..., sigma_p^2 
   */
  public synchronized void calculate(RandomEffectVec effect1, RandomEffectVec effect2) throws SingularException
  {
    // Rows and columns are sigma2, phi1, then an optional correlation parameter, phi2 or AR term.
    // dim() decides the size, from 2 up to 4.
    int idim = 2;
    
    Finder<RandomEffectVec> effects = new Finder<RandomEffectVec>(Arrays.asList(effect1, effect2));
    Finder<CorrelationModel> correlationModels = new Finder<CorrelationModel>(
                                  Arrays.asList(effect1.corrModel(), effect2 == null ? null : effect2.corrModel()));

    idim = dim(effects, correlationModels, effect2 != null);
    
    // memory allocation
    double[][] im = new double[idim][idim];
    Phi phi1 = effect1.phi();
    
    Matrix t = model.tphiBlock(effect1, effect1);
    Matrix A = effect1.correlationMatrix().value();
    Matrix invA = A.inv();
    Matrix invAT = invA.prod(t); 
    // r1 = tr(A^-1 T)/phi1, which enters the sigma2-phi1 and phi1-phi1 terms.
    double r1 = invAT.trace() / phi1.value().doubleValue(); // trace of variance component p 
    double r11 = Matrix.traceProd(invAT, invAT);
    int dim = effect1.dim();
    double sigma2 = model.sigma2();
    // df comes from the estimation method; for ML it is the number of observations.
    int df = model.df();
    
    // computes information matrix necessarily based on one effect:
    im[0][0] = df / (sigma2 * sigma2);
    im[0][1] = 1.0 / sigma2 * (1.0 / phi1.value().doubleValue()) * (dim - r1);
    im[1][1] = 1.0 / phi1.power(2) * (dim - 2.0 * r1) + 1.0 / phi1.power(4) * r11;

    // random slopes *or* exponential correlation:
    if (effects.containsInstanceOf(TimeVaryingEffects.class) || 
        correlationModels.containsInstanceOf(ExponentialCorrelationModel.class) ||
        (effect2 == null && correlationModels.containsInstanceOf(ARCorrelationModel.class)))
    {
      // Fills column 2 with the correlation or slope parameter, so idim must be 3 here.
      twoParametersInformationMatrix(im, effect1, invA, phi1, t, A, sigma2);
    }
    
    // two random effects
    if (effect2 != null && effects.containsInstanceOf(TimeEffects.class))
    {
      // With time effects the first effect is the time effect and effect2 must be the second one.
      assert effect1 instanceof TimeEffects;
      
      Matrix T12 = model.tphiBlock(effect1, effect2);
      Matrix T21 = model.tphiBlock(effect2, effect1);
      Matrix invA1 = effect1.correlationMatrix().value().inv();
      Matrix invA2 = effect2.correlationMatrix().value().inv();
        
      // Writes column 2 as phi2. If an exponential model had already filled column 2, its entries
      // are overwritten.
      Phi phi2 = updateByTimeEffects(im, effect2, invA2, T12, T21, invA1, sigma2, phi1);
        
      if (correlationModels.containsInstanceOf(ARCorrelationModel.class))
      {
        // The AR parameter then takes column 3, so idim is 4.
        updateByAR(im, effect1, invA, phi1, t, A, sigma2, T21, T12, invA2, phi2);
      }
    }
    
    /*
     * symmetrize matrix
     */
    for (int r = 0; r < idim - 1; r++)
      for (int c = r + 1; c < idim; c++)
        im[c][r] = im[r][c];
    
    // The factor 0.5 applies to the whole matrix, e.g. df/sigma2^2 becomes df/(2 sigma2^2).
    value = Matrix.create(im).prod(0.5);
  }
  
  /*
   * getter
   */
  public synchronized Matrix value() throws DomException
  {
    try
    {
      if (effects.size() == 1) {
        // With a single effect no second effect is passed, so only one effect is modeled.
        calculate(effects.get(0), null);
      } else {
        calculate(effects.get(0), effects.get(1));
      }
    }
    catch (SingularException ex)
    {
      throw new DomException("Singular Matrix Error", 
        new Cause("Correlation matrix of random effects is singular"), 
        new Hint("Simplify the correlations of random effects"));
    }
    
    return value;
  }

  /**
   * calculates dimension of matrix according to the active models
   * @param effects random effects components' finder
   * @param correlationModels correlation models' finder
   * @param twoEffects whether a second effect is modeled
   * @return dimension
   */
  private int dim(Finder<RandomEffectVec> effects, Finder<CorrelationModel> correlationModels,
      boolean twoEffects)
  {
    int idim = 2;
    
    if (effects.containsInstanceOf(TimeVaryingEffects.class) || 
        correlationModels.containsInstanceOf(ExponentialCorrelationModel.class) ||
        (!twoEffects && correlationModels.containsInstanceOf(ARCorrelationModel.class))) 
    {
      idim = 3;
    }
    
    if (twoEffects && effects.containsInstanceOf(TimeEffects.class))
    {
      // Time effects with AR need a fourth parameter; without AR phi2 takes the third slot.
      if (correlationModels.containsInstanceOf(ARCorrelationModel.class))
        idim = 4;
      else
        idim = 3;
    }
    return idim;
  }

  /**
   * computes up right side information matrix elements (only diagonal and upper)
   * @param im information matrix
   * @param effect1 random effect which phi is considered
   * @param invA inverse of correlation matrix
   * @param phi1 phi
   * @param t Tmatrix
   * @param A corrModel matrix
   * @param sigma2 estimate of error variance
   */
  private void twoParametersInformationMatrix(double[][] im, RandomEffectVec effect1, Matrix invA, 
    Phi phi1, Matrix t, Matrix A, double sigma2)
  {
    Matrix dA = effect1.correlationMatrix().derivative();
    // Derivative of the inverse correlation matrix with respect to its parameter.
    Matrix dinvA = invA.prod(dA).prod(invA).prod(-1.0);

    double
      k1 = 1.0 / phi1.value().doubleValue() * Matrix.traceProd(dinvA, t),
      v1 = Matrix.traceProd(dinvA, A),
      k11 = Matrix.traceProd(t.prod(dinvA), t.prod(invA)) / phi1.value().doubleValue(),
      v11 = Matrix.traceProd(dinvA.prod(A), dinvA.prod(A)),
      k1111 = Matrix.traceProd(t.prod(dinvA), t.prod(dinvA)),
      k111 = Matrix.traceProd(dinvA.prod(t), dinvA.prod(A)) / phi1.value().doubleValue();

    im[0][2] = 1.0 / sigma2 * (k1 - v1);
    im[1][2] = 1.0 / phi1.value().doubleValue() * (2.0 * k1 - v1 - k11 / phi1.value().doubleValue());
    im[2][2] = k1111 / phi1.power(2) + v11 - 2.0 * k111;
  }

  /**
   * all terms for 2ndRE with AR
   * @param im information matrix
   * @param effect1 random effect which phi is considered
   * @param invA inverse of correlation matrix
   * @param phi1 phi
   * @param t Tmatrix
   * @param A corrModel Matrix
   * @param sigma2 dispersion parameter
   * @param T21 block Y X (other X Z)
   * @param T12 block X Y (first X Y)
   * @param invA2 inverse of correlation model matrix for 2nd effect
   * @param phi2 phi
   */
  private void updateByAR(double[][] im, RandomEffectVec effect1, Matrix invA, Phi phi1, Matrix t, Matrix A, double sigma2,
           Matrix T21, Matrix T12, Matrix invA2, Phi phi2)
  {
    Matrix dA = effect1.correlationMatrix().derivative();
    Matrix dinvA = invA.prod(dA).prod(invA).prod(-1.0);

    // long double formulas:
    double
      k1 = 1.0 / phi1.value().doubleValue() * Matrix.traceProd(dinvA, t),
      v1 = Matrix.traceProd(dinvA, A),
      k11 = Matrix.traceProd(t.prod(dinvA), t.prod(invA)) / phi1.value().doubleValue(),
      v11 = Matrix.traceProd(dinvA.prod(A), dinvA.prod(A)),
      k1111 = Matrix.traceProd(t.prod(dinvA), t.prod(dinvA)),
      k111 = Matrix.traceProd(dinvA.prod(t), dinvA.prod(A)) / phi1.value().doubleValue();

    // upper blocks:
    im[0][3] = 1.0 / sigma2 * (k1 - v1);
    im[1][3] = 1.0 / phi1.value().doubleValue() * (2.0 * k1 - v1 - 1.0 / phi1.value().doubleValue() * k11);
    
    double k21 = T21.prod(dinvA).prod(T12).prod(invA2).trace();
    // Cross term between phi2 (index 2) and the AR parameter (index 3).
    im[2][3] = - 1.0 / phi1.value().doubleValue() * 1.0 / phi2.power(2) * k21;
    
    // lower block:
    im[3][3] = 1.0 / phi1.power(2) * k1111 + v11 - 2.0 * k111;
  }

  /**
   * update matrix when there are time effects
   * @param im
   * @param effect2
   * @param invA2
   * @param T12
   * @param T21
   * @param invA1
   * @param sigma2
   * @param phi1
   * @return
   */
  private Phi updateByTimeEffects(double[][] im, RandomEffectVec effect2, Matrix invA2, Matrix T12, Matrix T21, Matrix invA1, double sigma2, Phi phi1)
  {
    Matrix t22 = model.tphiBlock(effect2, effect2);
    
    Matrix t22inv = t22.prod(invA2);
    
    // r2 = tr(T22 A2^-1)/phi2, the analogue of r1 for the second effect.
    double r2 = 1.0 / effect2.phi().value().doubleValue() * t22inv.trace();
    
    double
      r12 = Matrix.traceProd(T12.prod(invA2), T21.prod(invA1)),
      r22 = Matrix.traceProd(t22inv, t22inv);
    
    Phi phi2 = effect2.phi();
    
    // total block
    im[0][2] = 1.0 / sigma2 * 1.0 / phi2.value().doubleValue() * (effect2.dim() - r2);   
    im[1][2] = r12 / (phi1.power(2) * phi2.power(2));
      
    // phi2
    im[2][2] = 1.0 / phi2.power(2) * (effect2.dim() - 2.0 * r2) + 1.0 / phi2.power(4) * r22;
    
    return phi2;
  }
}
