package talratia.regression;

import talratia.data.role.WeightIF;
import talratia.models.EstimationMethodIF;
import talratia.models.ModelIF;
import talratia.parameters.Residual;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import matrix.BaseVec;
import matrix.Matrix;
import matrix.SingularException;
import matrix.Vec;

import util.contract.PreCondition;

/**
 * Estimation method using weights.
 */
public class WLS implements EstimationMethodIF {
  
  /**
   * Model that uses the method.
   */
  private final ModelIF model;
  
  /**
   * Weight used.
   */
  private final transient WeightIF weight;
  
  /**
   * Was singularity detected? To be used as a global variable 
   * in order to avoid frequent synchronization with other threads.
   */
  private final AtomicBoolean singularity;
  
  /**
   * New WLS method.
   * @param model - Model
   * @param w - Weight
   */
  public WLS(ModelIF model ,WeightIF w) {
    PreCondition.notNull("arg", model, w);
    this.model = model;
    this.weight = w;
    this.singularity = new AtomicBoolean(false);
  }
  
  @Override
  public String nameString() {
    return "WLS";
  }

  @Override
  public Vec weights() {
    return weight.asVec();
  }

  @Override
  public Vec beta() {
    Vec b = Vec.create(new double[model.x().xVariables().size()]);
    List<AuxiliaryVariable> xlist = model.x().xVariables();
    Vec w = weight.asVec();
    // The model is solved only when there is at least one x and both the first x and y match the
    // weight length. Otherwise a zero vector sized to the x count is returned. Only the first x
    // variable's length is checked.
    if (xlist.size() > 0 &&
        xlist.get(0).dim() == w.dim() && model.y() != null &&
        model.y().asVec() != null && model.y().asVec().dim() == w.dim()) {
      Matrix XtWX = weighted(xlist, w);
      Matrix XtWy = weighted(xlist, model.y().asVec(), w);
      // The singularity flag is reset on every solve, so it describes the last fit only.
      singularity.set(false);
      try {
        b = XtWX.solve(XtWy).col(0);
      }
      catch (SingularException ex) {
        // When the matrix is singular, the generalized inverse still gives a beta vector, and the
        // flag records that it is not unique.
        singularity.set(true);
        b = (XtWX.ginv().prod(XtWy)).col(0);
      }
    }
    return b;
  }
  
  /**
   * Calculates a weighted cross product matrix for the X variables.
   * <p>
   * This
   * can be called with population weights for the population
   * vector of a domain or just w = weights for the sample
   * data.
   * <p>
   * The method assumes that all variables have the same number of elements
   * as the weight vector.
   * @param vars - X variables
   * @param w - weight vector
   * @return matrix t(X)DX, where D is a diagonal weight matrix
   */
  public Matrix weighted(List<AuxiliaryVariable> vars, BaseVec w) {
    double[][] mat = new double[vars.size()][vars.size()];
    for (int r=0; r < vars.size(); r++) {
      // Only the upper triangle is computed and then mirrored, because X'WX is symmetric.
      for (int c=r; c < vars.size(); c++) {
        mat[r][c] = prod(vars.get(r), w, vars.get(c));
        mat[c][r] = mat[r][c];
      }
    }
    return Matrix.create(mat);
  }
  
  /**
   * Calculates a weighted cross product matrix for the X variables and
   * one Y variable.
   * <p>
   * This
   * can be called with population weights for the population
   * vector of a domain or just w = weights for the sample
   * data.
   * <p>
   * The method assumes that all variables have the same number of elements
   * as the weight vector.
   * @param vars - X variables
   * @param var - y variables
   * @param w - weight vector
   * @return matrix tXWy
   */
  public Matrix weighted(
    List<AuxiliaryVariable> vars,
    BaseVec var, BaseVec w) {
    double[][] mat = new double[vars.size()][1];
    for (int r=0; r < vars.size(); r++) {
        mat[r][0] = prod(vars.get(r), w, var);
      }
    return Matrix.create(mat);
  }
  
  /**
   * Returns weighted product of two variables.
   * @param a - first variable
   * @param w - weights
   * @param b - second variable
   * @return double
   */
  private double prod(BaseVec a, BaseVec w, BaseVec b ) {
    // Returns the sum of a_i * w_i * b_i.
    return 
      a.toVec().weightedBy(w).t().prod(b.toVec()).toDouble();
  }
  
  @Override
  public int df() {
    // Uses the count of x variables, which can differ from the x dimension that SSE uses for its
    // df.
    return model.y().asVec().dim() - model.x().xVariables().size();
  }
  
  @Override
  public double sigma2(Residual e) {
    Vec w = weight.asVec();
    double s = 1.0;
    // sigma2 = Σ w e² / df. If the lengths differ, it returns 1.0.
    if (e.value().dim() == w.dim()) {
      s = e.value().weightedBy(w).weightedBy(
      e.value()).sum()/this.df();
    }
    return s;
  }
  
  @Override
  public boolean singular() {
    return singularity.get();
  }
  
  @Override
  public boolean usesWeights() {
    return true;
  }
  
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(nameString());
    if (usesWeights()) {
      builder.append(" with weights defined as ");
      builder.append(weight.actor().nameString());
    }
    return builder.toString();
  }
}
