package matrix;

import java.io.Serializable;

/**
 * Singular value decomposition A = U*S*V', computed by JAMA. JAMA needs at least as many rows as
 * columns, so a wider matrix is decomposed through its transpose: A' = U1*S*V1' gives U = V1 and
 * V = U1.
 */
public class SingularValueDecomposition implements Serializable {

	private final Jama.SingularValueDecomposition svd;
	/**
	 * Whether the transpose was decomposed
	 */
	private final boolean transposed;
	public static final long serialVersionUID = 190308L;

	/**
	 * @param a matrix to decompose
	 */
	public SingularValueDecomposition(Matrix a) {
		// Square matrices are decomposed directly; only strictly wider ones go through the
		// transpose.
		transposed = a.rows() < a.cols();
		Jama.Matrix m = new Jama.Matrix(a.copy());
		svd = new Jama.SingularValueDecomposition(transposed ? m.transpose() : m);
	}

	/**
	 * @return numerical rank, the number of singular values above the tolerance of JAMA
	 */
	public int rank() {
		return svd.rank();
	}

	/**
	 * Singular values below the tolerance of {@link #rank()} are set to zero, so that the
	 * diagonal has exactly rank() nonzero values.
	 *
	 * @return diagonal matrix of the singular values, in decreasing order
	 */
	public Matrix getS() {
		double[] s = svd.getSingularValues();
		// The decomposed matrix has at least as many rows as columns, so s holds min(rows, cols)
		// values and S is square of that size.
		double[][] d = new double[s.length][s.length];
		int rank = rank();
		for (int k = 0; k < rank; k++)
			d[k][k] = s[k];
		return new Matrix(d);
	}

	/**
	 * @return left singular vectors
	 */
	public Matrix getU() {
		return new Matrix((transposed ? svd.getV() : svd.getU()).getArray());
	}

	/**
	 * @return right singular vectors
	 */
	public Matrix getV() {
		return new Matrix((transposed ? svd.getU() : svd.getV()).getArray());
	}
}
