package talratia.mixed;

import talratia.exception.DomException;
import talratia.mixed.correlations.NoCorrelationModel;
import talratia.mixed.effects.RandomEffectVec;

import java.util.ArrayList;
import java.util.List;

import matrix.BlockDiagonalMatrix;
import matrix.IdMatrix;
import matrix.KroneckerMatrix;
import matrix.Matrix;
import matrix.SingularException;

import util.concurrent.GuardedBy;
import util.exceptions.Cause;
import util.exceptions.Hint;
import util.exceptions.InternalException;

 /**
  * computes partial derivatives of inverse correlation matrix times phi matrix according to phis:
  * dinv(Aphi)/dphi = dinv(A)dphi - Ainv (dA/dphi) Ainv
  * class for correlation matrices with one or two random effects
  * returns a java matrix because parts of RandomEffectVec matrices having different dimensions
  * it is impossible to represent aggregatedEffects by blocks as in ArrayList<Matrix>
  *
  */ 
public class DinvOmegaDPhi
{
  private final List<RandomEffectVec> effects; // random effects
  @GuardedBy("this") private Matrix value;        // resulting matrix

  /**
   * computes contribution by a random effect to the gradient of the log likelihood wrt the variance components
   * @param model random effects-based model to which belongs phi
   */
  public DinvOmegaDPhi(MixedModelResultsIF model)
  {
    // At most two random effects are supported; calculate() reads effects.get(0) and assumes the
    // list is not empty.
    effects = model.randomEffects();
    
    if (effects.size() > 2)
      throw new InternalException("Only two random effects allowed");
  }
  
  /**
   * returns the value
   * @return value of dinv(Omega)/domega
   */
  public synchronized Matrix value() throws DomException
  {
    // Recomputed on every call so the value follows the current phi and correlation parameters.
    calculate();
    return value;
  }

  /**
   * computes contribution of 'effect' to derivative of inverse of Omega according to variance component phi
   * @param effect random effect to be considered
   * @param Id large identity matrix
   * @param col1 number of component to be selected as column and block index for component's phi
   * @param col2 number of component to be selected as column and block index for component's correlation matrix
   * @return contribution of m-th random effect and h-th phi component
   */
  private Matrix contribution(RandomEffectVec effect, IdMatrix Id, int col1, int col2) throws DomException 
  {
    Matrix value = null;
    Matrix invA = null;

    /*
     * computes inverse correlation matrix for effect
     */
    try
    {
      // A singular correlation matrix is reported as a DomException rather than a
      // SingularException.
      invA = effect.correlationMatrix().value().inv();
    }
    catch (SingularException ex)
    {
      throw new DomException("Singular Matrix Error", 
        new Cause("Correlation matrix of effects is singular."), 
        new Hint("Simplify the correlations of random effects."));
    }

    // The column of Id picks the block position for this term in the Kronecker product, scaled by
    // 1/phi^2.
    Matrix part1 = new KroneckerMatrix(invA, Matrix.create(Id.col(col1))).
                                    prod(1.0 / effect.phi().square());
    
    /*
     * computes through formula 
     * for i-th effect
     * 0.5 * trace[-invAi phii^-2 + invAi(dAi/dphii)invAi phii^-1] * dimi * dphii
     */
    if (effect.corrModel() instanceof NoCorrelationModel)
    {
      // Without a correlation model A is constant, so only the -1/phi^2 term remains.
      value = part1.prod(-1.0);
    }  
    else
    {
      Matrix Ad = effect.correlationMatrix().derivative();
      // Derivative of the inverse: d(A^-1) = -A^-1 (dA) A^-1.
      Matrix dinvA = invA.prod(Ad).prod(invA).prod(-1.0);
      Matrix part2 = new KroneckerMatrix(dinvA, Matrix.create(Id.col(col2)))
                                        .prod(1.0/effect.phi().value().doubleValue());
      
      // Gives -(part1 - part2) = part2 - part1, matching the sign of the formula above.
      value = part1.minus(part2).prod(-1.0);
    }
    
    return value;
  }
  
  /** 
   * updates existing value
   */
  private synchronized void calculate() throws DomException
  {
    IdMatrix Id = null;
    RandomEffectVec effect = effects.get(0);

    // With a single uncorrelated effect the result is a 1x1 matrix holding -1/phi^2.
    if (effects.size() == 1)
    {
      // trivial derivative for diagonal matrix
      if (effect.corrModel() instanceof NoCorrelationModel)
        value = Matrix.create(-1.0 / effect.phi().square());
      else {
        // computes only for first effect
        Id = new IdMatrix(2);
        value = contribution(effect, Id, 0, 1);
      }
    }
    else // two effects
    {
      // no correlation models, only single matrices
      if (effect.corrModel() instanceof NoCorrelationModel) 
      {
        // Two uncorrelated effects need two positions; an identity of size 2 gives one column per
        // phi.
        Id = new IdMatrix(2);
      }  
      else // first effect has a big matrix
      {
        // With two effects, only the first one may carry a correlation model.
        assert effects.get(1).corrModel() instanceof NoCorrelationModel;
        // A third position is needed for the correlation parameter of the first effect, which
        // takes column 2.
        Id = new IdMatrix(3);
      }
      
      // The first effect uses column 0 for phi and column 2 for its correlation term; the second
      // uses column 1 for both.
      Matrix block1 = contribution(effects.get(0), Id, 0, 2);
      Matrix block2 = contribution(effects.get(1), Id, 1, 1);
      
      // creates block-diagonal matrix
      List<Matrix> blocks = new ArrayList<Matrix>();
      
      blocks.add(block1);
      blocks.add(block2);
  
      value = new BlockDiagonalMatrix(blocks);
    }          
  }          
}
