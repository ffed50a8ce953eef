package matrix;

import util.concurrent.GuardedBy;
import util.exceptions.InternalException;

/**
 * Represents a logical binary matrix containing exactly one 1 per column and 0's everywhere else.
 * 
 */
public class RowIndicatorMatrix extends Matrix {

	/**
	 * Contains the row index of the element set to one for each column in this matrix.
	 */
	private final int[] index;

	/**
	 * Cached transpose, built lazily under this object's lock.
	 */
	@GuardedBy("this")
	private ColumnIndicatorMatrix transpose;
	
	/**
	 * @param rows 
	 * @param d Numbered from zero, must consist of elements 0 <= d_i < rows of the appropriate matrix.
	 */
	public RowIndicatorMatrix(int rows, int[] d) {
		// No backing array; elem() works out each entry from index.
		super(rows, d.length);
		// Cloned so the caller cannot change which rows are set later on.
		this.index = d.clone();
		this.transpose = null;
	}

	@Override
	synchronized public ColumnIndicatorMatrix transpose() {
		if (transpose == null)
			transpose = new ColumnIndicatorMatrix(index, rows());
		return transpose;
	}

	public boolean isDiagonal() {
		return false;
	}

	public double elem(int r, int c) {
		return index[c] == r ? 1d : 0d;
	}

	/** @return The one-indexes of this matrix */
	public IVec index() {
		return IVec.create(index);
	}
	
	/**
	 * @see matrix.MatrixIF#prod(matrix.Matrix)
	 */
	@Override
	public Matrix prod(Matrix b) {
		Matrix prod = null;
		if (this.isScalar())
			prod = super.prod(b);
		else {
			if (this.cols() != b.rows())
				throw new InternalException("dim: cols=" + cols() + " rows = " + b.rows());

			// R times its own transpose is diagonal, with each row's count of columns pointing at
			// it.
			if (b.equalContents(this.transpose())) {
				double[] diag = new double[rows()];
				for(int ind : index)
					diag[ind]++;
				prod = DiagonalMatrix.create(diag);
			}
			else if (b instanceof ColumnIndicatorMatrix) 
				prod = b.leftProd(this);
			else {
				double[][] d = new double[rows()][b.cols()];
				// Row r of b is added to output row index[r].
				for(int r = 0; r < cols(); r++)
					for (int c = 0; c < b.cols(); c++) 
						d[this.index[r]][c] += b.elem(r, c);			
				prod = Matrix.create(d);
			}
		}
		return prod;
	}
	
	public boolean equals(Object arg) {
		return super.equals(arg);
	}

	/**
	 * A constant hash keeps it consistent with equals, which compares elements.
	 */
	public int hashCode() {
		return 0;
	}

}
