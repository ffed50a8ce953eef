package matrix;

import util.concurrent.GuardedBy;
import util.exceptions.InternalException;

/**
 * A matrix accumulating the sum of a fixed number of added matrices.
 */
public class MatrixSum extends Matrix  {

	/**
	 * Upper bound on how many matrices increment(Matrix) will accept.
	 */
	private final int elements;
	/**
	 * The lock is on the class, so all instances share it.
	 */
	@GuardedBy("this.class")
	private int added;

	public MatrixSum(int rows, int cols, int elements) {
		super(new double[rows][cols]);
		if (elements < 0)
			throw new IllegalArgumentException(
				"Number of elements: " + elements);
		this.elements = elements;
	}

	public void increment(Matrix mat) {
		assertEqualDimensions(mat);
		synchronized(MatrixSum.class) {
			// The counter is raised before the limit check, so one call past the bound throws but
			// still counts as added.
			if (++added > this.elements)
				throw new InternalException("Added too many elements");
			// Writes straight into the backing array, so this matrix changes in place; the lock
			// keeps additions from two threads from overwriting each other.
			double[][] d = data();
			for (int r = 0; r < rows(); r++) {
				for (int c = 0; c < cols(); c++) {
					d[r][c] += mat.elem(r, c);
				}
			}
		}
	}
	
	public void increment(Vec vec) {
		if (vec.rows() != rows() || vec.cols() != cols()) {
			throw new IllegalArgumentException("dimensions incompatible: vec.dimensions " + vec.dimensions());
		}
		synchronized(MatrixSum.class) {
			double[][] d = data();
			int k = 0;
			for (int r = 0; r < rows(); r++) {
				for (int c = 0; c < cols(); c++) {
					// Elements are read in row-major order, row 0 first.
					d[r][c] += vec.elem(k++);
				}
			}
		}
	}

	public boolean equals(Object arg) {
		return super.equals(arg);
	}

	public int hashCode() {
		// A constant hash stays consistent with equals while the sum changes in place.
		return 0;
	}
}
