/*
 * Square dim×dim matrix with -1 on the two diagonals beside the main one and 0 elsewhere. Dim 3
 * gives rows (0,-1,0), (-1,0,-1), (0,-1,0).
 */
package talratia.mixed.correlations;

import matrix.Matrix;

import util.contract.PostCondition;

public class FMatrix extends Matrix
{
  public FMatrix (int dim)
  {
    super (dim, dim);
    PostCondition.checkR (cols() == dim && rows() == dim, "dim");
  }

  @Override
  public double elem (int r, int c)
  {
    return Math.abs(r - c) == 1 ? -1.0 : 0.0;
  }
}
