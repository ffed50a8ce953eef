/*
 * Element-wise product of two vectors, computed on demand: no values are stored, each elem(k)
 * multiplies the factors' k-th entries, and copies come from the base class rebuilding data
 * through elem.
 */
package matrix;

import util.contract.PostCondition;
import util.contract.PreCondition;

public class VecProd extends Vec {
  private final Vec v1;
  private final Vec v2;

  public VecProd(final Vec vec1, final Vec vec2) {
    super(vec1.dim());
    this.v1 = vec1;
    this.v2 = vec2;
    PreCondition.checkR(vec1.dim() == vec2.dim(), "dims");
    PreCondition.checkR(vec1.isHorizontal() == vec2.isHorizontal(), "directions");
    // The base constructor always starts vertical, so a horizontal pair needs one rotation to
    // match.
    if (vec1.isHorizontal())
      rotate();
    PostCondition.checkR(isHorizontal() == vec1.isHorizontal(), "direction");
  }

  /**
   * Transposes both factors so the product keeps their shared direction.
   */
  @Override public Vec t() {
    return new VecProd(v1.t(), v2.t());
  }

  @Override public double elem(final int k) {
    return v1.elem(k)*v2.elem(k);
  }
  
  @Override public boolean equals(final Object arg) {
    return super.equals(arg);
  }
  
  @Override public int hashCode() {
    return 0;
  }
}
