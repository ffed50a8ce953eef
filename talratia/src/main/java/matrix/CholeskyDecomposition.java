package matrix;

import java.io.Serializable;

/**
 * Cholesky decomposition A = L*L' of a symmetric positive definite matrix, computed by JAMA.
 */
public class CholeskyDecomposition implements Serializable {

	private final Jama.CholeskyDecomposition chol;
	public static final long serialVersionUID = 190308L;

	/**
	 * @param a symmetric positive definite matrix
	 * @throws SingularException if a is not symmetric positive definite
	 */
	public CholeskyDecomposition(Matrix a) throws SingularException {
		// a.copy() gives JAMA its own array, since Jama.Matrix wraps the array it is given.
		chol = new Jama.CholeskyDecomposition(new Jama.Matrix(a.copy()));
		// JAMA does not throw on a matrix that is not symmetric positive definite; it only sets
		// this flag, so the check is needed here.
		if (!chol.isSPD())
			throw new SingularException("Matrix is not symmetric positive definite");
	}

	/**
	 * @return lower triangular factor L
	 */
	public Matrix getL() {
		return new Matrix(chol.getL().getArray());
	}
}
