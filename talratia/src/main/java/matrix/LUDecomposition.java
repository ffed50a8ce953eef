package matrix;

import java.io.Serializable;

/**
 * LU decomposition of a matrix, computed by JAMA. A singular matrix is accepted; solving with it
 * fails.
 */
public class LUDecomposition implements Serializable {

	private final Jama.LUDecomposition lu;
	public static final long serialVersionUID = 190308L;

	/**
	 * @param a matrix to decompose
	 */
	public LUDecomposition(Matrix a) {
		// Decomposes a fresh copy of the elements, so later writes to the source array cannot
		// alter the factors.
		lu = new Jama.LUDecomposition(new Jama.Matrix(a.copy()));
	}

	/**
	 * Solves A*X = B.
	 *
	 * @param b right hand side, with as many rows as A
	 * @return X such that A*X = B
	 * @throws SingularException if A is singular
	 */
	public Matrix solve(Matrix b) throws SingularException {
		// Checked first so that a singular A is reported as the checked SingularException.
		if (!lu.isNonsingular())
			throw new SingularException("Matrix is singular");
		return new Matrix(lu.solve(new Jama.Matrix(b.copy())).getArray());
	}
}
