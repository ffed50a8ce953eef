package talratia.mixed;

import talratia.algorithms.AlgorithmComponentIF;
import talratia.algorithms.ChangeFactory;
import talratia.algorithms.Changeable;
import talratia.exception.DomException;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;
import talratia.mixed.correlations.CorrelationMatrix;
import talratia.mixed.effects.RandomEffectVec;
import talratia.models.EstimationMethodIF;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import matrix.BlockDiagonalMatrix;
import matrix.BlockMatrix;
import matrix.DiagonalMatrix;
import matrix.Matrix;
import matrix.SingularException;
import matrix.Vec;

import util.concurrent.GuardedBy;
import util.contract.PostCondition;
import util.contract.PreCondition;
import util.exceptions.Cause;
import util.exceptions.Hint;

/**
 * the T matrix of the random part, inv(C + Z'Z) (or inv(C + Z'WZ) with weights), where C is block diagonal with
 * inv(A)/phi for the correlation matrix A and the parameter phi of each random effect.
 */
public class Tmatrix implements AlgorithmComponentIF, Serializable {
  /**
   * the Z matrix of the random part, either the sample Z or the full Z
   */
  @GuardedBy("this") private BlockMatrix z;

  @GuardedBy("this") private Matrix ztz;

  /**
   * current value, a block matrix
   */
  @GuardedBy("this") private Matrix value;

  protected @GuardedBy("this") Matrix ztx;

  protected @GuardedBy("this") Matrix xtx;

  protected @GuardedBy("this") Matrix xtz;

  /**
   * the effects whose blocks form the Z matrix
   */
  @GuardedBy("this") private List<RandomEffectVec> effects;

  @GuardedBy("this") private Changeable<Double> change;

  @GuardedBy("this") private RandomPart randomPart;

  public static final long serialVersionUID = 190308L;

  private Tmatrix() {
  }

  public Tmatrix(final RandomPart randomPart, final List<RandomEffectVec> effects, final EstimationMethodIF method, Vec weights) {
    this(randomPart, effects, null, method, weights);
    // The change tracker is recreated after the delegated constructor had set one.
    change = ChangeFactory.create("T matrix, tr(T*T)", 0D, 0D);

  }

  public Tmatrix(final RandomPart randomPart, final List<RandomEffectVec> effects, Matrix x, final EstimationMethodIF method,
                 Vec weights) {
    // Without effects there is no block to invert; the check stops construction before Z cross
    // products are built.
    PreCondition.checkR(effects != null, "no effects");
    PreCondition.checkR(!effects.isEmpty(), "no effects");

    this.randomPart = randomPart;
    // The effects are copied, so later changes to the random part's list do not change the block
    // order of this matrix.
    this.effects = Collections.unmodifiableList(new ArrayList<>(effects));

    // cross products of Z and X
    createZZ(x, method, weights);

    change = ChangeFactory.create("T matrix, tr(T*T)", 0D, 0D);
  }

  public synchronized Matrix z() {
    return z;
  }

  protected synchronized Matrix calculateValue() throws SingularException {

    List<Matrix> diagC = new ArrayList<>();
    Matrix invA = null;
    PreCondition.checkR(!effects.isEmpty(), "no effects");

    for (RandomEffectVec effect : effects) {

      final CorrelationMatrix block = effect.correlationMatrix();
      // Each block of C is inv(A)/phi, e.g. A the identity and phi 0.5 give 2 times the identity.
      invA = block.value().inv();

      double phiValue = (effect.phi().value()).doubleValue();

      final Matrix prod = invA.prod(1.0 / phiValue);

      diagC.add(prod);
    }

    // If the sizes of C and Z'Z differ the old value is kept, which is null before the first
    // successful update.
    Matrix val = value;
    if (effects.size() > 1) {
      final BlockDiagonalMatrix C = new BlockDiagonalMatrix(diagC);

      if (C.rows() == this.ztz.rows() && C.cols() == this.ztz.cols()) {
        val = C.plus(ztz).inv();
      }
    } else {
      if (diagC.get(0).rows() == this.ztz.rows() && diagC.get(0).cols() == this.ztz.cols()) {
        val = diagC.get(0).plus(ztz).inv();
        // A single effect is wrapped as a one-block matrix so value() can always cast to
        // BlockMatrix.
        val = new BlockMatrix(new Matrix[][]{{val}});
      }
    }


    // Callers read blocks by effect index, so the value must stay a BlockMatrix.
    PostCondition.checkR(BlockMatrix.class.isAssignableFrom(val.getClass()), "value not block");

    return val;
  }

  @Override
  final public synchronized void update() {
    try {
      value = calculateValue();
      // value is the inverse of a sum of inverses and therefore it's block
    } catch (SingularException ex) {
      ErrorLogger.log(new DomException("Singular Matrix Error",
              new Cause("Correlation matrix of random effects is singular"),
              new Hint("Simplify the correlations of random effects")));

      throw new DontContinueException();
    }
  }

  @Override
  public synchronized Changeable change() {
    return change;
  }

  protected synchronized void set(BlockMatrix value) {
    this.value = value;
  }

  /**
   * @return the current value as block matrix
   */
  public synchronized BlockMatrix value() {
    return BlockMatrix.class.cast(value);
  }

  /**
   * @return the diagonal block of the effect, or the whole value if there is only one effect
   */
  public synchronized Matrix block(final RandomEffectVec effect) {
    // With one effect the whole value is the block, so the effect index is not looked up.
    return effects.size() == 1 ? value() : block(effect, effect);
  }

  public synchronized Matrix block(final RandomEffectVec effect, final RandomEffectVec effect2) {
    Matrix block;

    if (effects.size() == 1) {
      block = value();
    } else {
      // Block indices follow the effect order copied in the constructor; an effect not in the list
      // gives index -1.
      block = value().block(effects.indexOf(effect), effects.indexOf(effect2));
    }
    return block;
  }

  public String name() {
    return "T matrix";
  }


  public synchronized Tmatrix copy() {
    final Tmatrix tmatrix = new Tmatrix();

    synchronized (tmatrix) {
      // The copy shares the matrices and the change tracker; only the effect list is a new list.
      tmatrix.z = z;
      tmatrix.ztz = ztz;
      tmatrix.value = value;
      tmatrix.effects = new ArrayList<>(effects);
      tmatrix.change = change;
      tmatrix.ztx = ztx;
      tmatrix.xtx = xtx;
      tmatrix.xtz = xtz;
    }

    return tmatrix;
  }


  // the T matrix has to be BlockMatrix structure at any point
  private synchronized void createZZ(final Matrix x, final EstimationMethodIF method, Vec weights) {
    DiagonalMatrix w = null; // weights as diagonal matrix
    // Z is read from the random part when constructed, so a T built after calculateFinalEstimates
    // uses the full Z.
    z = (randomPart.isUsingFullEffects()) ? randomPart.zfull() : randomPart.z();

    if (method.usesWeights()) {
      w = DiagonalMatrix.create(weights);
      // With weights the cross product is Z'WZ, the weights forming the diagonal of W.
      ztz = w.weightedProd(z, z);
    } else {
      ztz = z.transpose().prod(z);
    }

    PostCondition.checkR(ztz instanceof BlockMatrix, "ztz not block");

    // consider the fixed part too for  block(Z'X) and block(X'X)

    if (x != null) {
      if (method.usesWeights()) {
        ztx = w.weightedProd(z, x);
        xtx = w.weightedProd(x, x);

      } else {
        ztx = z.t().prod(x);
        xtx = x.t().prod(x);
      }

      // X'Z is the transpose of Z'X, so it is not computed separately.
      xtz = ztx.t();

      PostCondition.checkR(ztx instanceof BlockMatrix, "ztx not block");
    }
  }
}
