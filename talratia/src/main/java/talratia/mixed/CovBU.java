package talratia.mixed;

import talratia.exception.DomException;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;
import talratia.mixed.effects.RandomEffectVec;

import java.util.ArrayList;
import java.util.List;

import matrix.BlockDiagonalMatrix;
import matrix.BlockMatrix;
import matrix.Matrix;
import matrix.SingularException;

import util.exceptions.Cause;
import util.exceptions.Hint;

/**
 * Covariance Matrix of the BLUPs (between) and the BLPs (out)
 */
public class CovBU extends BlockMatrix
{
  /**
   * initializes with model's data
   * @param model
   */
  public CovBU(MixedModelResultsIF model)
  {
    // Delegates to the block constructor with the ready-made inverse built by create(model).
    this(create(model));
  }
  
  /**
   * initializes with the 2x2 matrix blocks 
   * @param blocks
   */
  public CovBU(Matrix[][] blocks)
  {
    super(blocks);
  }
  
  /**
   * initializes as a copy of 'matrix'
   * @param matrix
   */
  public CovBU(BlockMatrix matrix)
  {
    super(matrix);
  }
  
  /**
   * returns matrix corresponding to the BLUP and BLP of random effects only, for fixed model
   */
  public Matrix covu()
  {
    // Block (1,1) of the inverted 2x2 block matrix is the random-effects part, with rows and
    // columns in the order of model.randomEffects().
    return block(1, 1);
  }
  
  /**
   * extracts covariance matrix corresponding to the fixed effects and unit block of  'effect'
   * from a model with one or two random effects
   * @param model model results
   * @param effect random effect block to be extracted
   * @return submatrix corresponding to 'efeect'
   */
  public Matrix covu(MixedModel model, RandomEffectVec effect) 
  {
    return covu(effect, model.randomEffects());
  }

  /**
   * extracts covariance matrix corresponding to the fixed effects and unit block of  'effect'
   * from a model with one or two random effects
   * @param model model results
   * @param effect random effect block to be extracted
   * @return submatrix corresponding to 'efeect'
   */
  public Matrix covu(MixedModelResultsIF model, RandomEffectVec effect) 
  {
    return covu(effect, model.randomEffects());
  }

  /**
   * underlying computation
   * @param effect 
   * @param effects
   * @return
   */
  public Matrix covu(RandomEffectVec effect, List<RandomEffectVec> effects) 
  {
    // Offset of 'effect' is the sum of dims of the effects listed before it, e.g. dims 3 and 5
    // give offset 3 for the second effect.
    int cum = 0;
    
    for (RandomEffectVec eff: effects)
    {
      // Matches by identity, not equals. If 'effect' is not in the list, cum becomes the total
      // dimension and the submatrix indices run past the block.
      if (eff == effect) break;
      cum += eff.dim();
    }
    
    // Inclusive bounds: an effect of dim 5 at offset 3 selects rows and columns 3..7.
    int begin = cum,
        end = cum + effect.dim() - 1;
    
    return covu().subMatrix(begin, end, begin, end);
  }

  /**
   * returns simply the upper left corner
   */
  public Matrix covb()
  {
    // Block (0,0) of the inverted matrix is the fixed-effects part.
    return block(0,0);
  }

  /**
   * basic computations to build matrix
   * @param model the model results
   * @return
   */
  private static BlockMatrix create(MixedModelResultsIF model)
  {
    // sigma2 scales every Omega block and its inverse divides every cross product, so it must be
    // nonzero.
    double sigma2 = model.sigma2();
    List<Matrix> omegas = new ArrayList<Matrix>();
    
    /*
     * builds cross products of design matrices
     */
    Matrix Z = model.zFull(),
           X = model.xMatrix(),
           ZtX = Z.t().prod(X),
           ZtZ = Z.t().prod(Z),
           XtZ = ZtX.t(),
           XtX = X.t().prod(X);
    
    /*
     * builds diagonal matrix of phi
     */
    for (RandomEffectVec effect: model.randomEffects())
    {
      // The correlation matrix is refreshed before value() is read so each Omega reflects the
      // current correlation parameters.
      effect.correlationMatrix().update();
      // Each block is sigma2 * phi * A for one effect, in the same order as zFull's columns.
      omegas.add(effect.correlationMatrix().value().prod(sigma2 * effect.phi().value().doubleValue()));
    }
    
    Matrix omega = new BlockDiagonalMatrix(omegas);
    
    /*
     * builds blocks of the whole matrix
     */
    double coeff = 1.0 / sigma2;
    BlockMatrix mat;
    
    try
    {
      // The lower-left block equals Z'X, written as the transpose of X'Z.
      Matrix[][] blocks = {{XtX.prod(coeff), XtZ.prod(coeff)},
        {XtZ.t().prod(coeff), ZtZ.prod(coeff).plus(omega.inv())}};
      
      // Only omega.inv() can raise SingularException here, so the message refers to the
      // random-effects covariance.
      mat = new BlockMatrix(blocks);
    }
    catch (SingularException ex)
    {
      // covariance matrix of effects is singular
      ErrorLogger.log(new DomException("Singular Matrix Error", 
        new Cause("The covariance matrix of random effects in singular"), 
        new Hint("Simplify correlations of random effects")));

      // The error is logged first, because DontContinueException carries no message of its own.
      throw new DontContinueException();
    }
    
    /*
     * creates inverse 
     */
    return mat.ginv();
  }

  public String name()
  {
    return "CovBU";
  }
}
