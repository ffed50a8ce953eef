/*
 * Square diagonal matrix whose diagonal is 0,1,…,1,0, so dim 4 gives 0,1,1,0. All other entries
 * are zero.
 */
package talratia.mixed.correlations;

import matrix.DiagonalMatrix;

public class EMatrix extends DiagonalMatrix
{
  public EMatrix(int dim)
  {
    super(dim);
  }

  @Override
  public double elem(int r, int c)
  {
    double value = 0;
    if (r==c)
    {
      value = (r!=0 && r!=this.rows()-1)? 1.0:0.0;
    }
    return value;
  }
}
