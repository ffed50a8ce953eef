package matrix;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import util.arrays.ComparableContents;
import util.concurrent.GuardedBy;
import util.contract.PreCondition;
import util.exceptions.InternalException;

/**
 * General matrix class.
 * 
 * use {@link Matrix#create(double[][])} to create instance
 * 
 */
public class Matrix implements MatrixIF, Serializable, ComparableContents {

	/**
	 * Null for subclasses built with the (rows, cols) constructor; code that reads this field
	 * directly must fall back to elem() or copy() then.
	 */
	private final double[][] data;
	/**
	 * Cached transpose, linked both ways so t().t() returns this same instance.
	 */
	@GuardedBy("this")
	private Matrix transpose = null;
	private final int rows;
	private final int cols;
	/**
	 * Column names; only set when built from a column Vec, otherwise null and columnNames() makes
	 * "col0", "col1", ...
	 */
	private final List<String> colNames;
	
	/**
	 * For subclasses who do not save the data in a double[][]
	 * The data is directly accessed through the methods elem() and rowdata().
	 * @param rows
	 * @param cols
	 */
	protected Matrix(int rows, int cols) {
		// Leaves data and colNames null, so every accessor that touches data must be overridden or
		// guarded.
		this.rows = rows;
		this.cols = cols;
		this.data = null;
		this.colNames = null;
	}
	
	protected Matrix(double[][] d) {
		this.rows = d.length;
		// Width is taken from the first row only; an empty outer array throws here, and ragged
		// rows are not checked.
		this.cols = d[0].length;
		this.data = new double[rows][cols];
		int k = 0;
		for (double[] db : d)
			this.data[k++] = db.clone();
		colNames = null;
	}

	protected Matrix(Vec vec) {
		if (vec.isHorizontal()) {
			data = new double[1][];
			// The horizontal case keeps the array vec.data() returns rather than copying it.
			data[0] = vec.data();
		}
		else {
			data = new double[vec.dim()][1];
			int k = 0;
			for (double elem : vec.data()) 
				this.data[k++][0] = elem;
		}
		this.rows = data.length;
		this.cols = data[0].length;
		// Only a single-column matrix carries the vector's name as its column name.
		if (this.cols == 1) {
			colNames = new ArrayList<String>();
			colNames.add(vec.nameString());
		}
		else
			colNames = null;
	}

	public static Matrix create(double[][] d) {
		// Rows are cloned here and again in the constructor, so the result never shares rows with
		// d.
		double[][] d2 = new double[d.length][];
		int k = 0;
		for (double[] row : d) 
			d2[k++] = row.clone();
		return new Matrix(d2);
	}
	
	public static Matrix create(double d) {
		double[][] d2 = new double[1][1];
		d2[0][0] = d;
		return new Matrix(d2);
	}
	
	public static Matrix create(Vec d) {
		return new Matrix(d);
	}

	public static Matrix createColumns(List<Vec> columns) {
		PreCondition.notNull(columns);
		// An empty list is rejected because the column count would have no first element to size
		// from.
		PreCondition.checkR(!columns.isEmpty(), "dim=0");
		return new ColMatrix(columns);
	}
	
	/**
	 * @return The transpose of this matrix, a lazily initiated instance.
	 */
	public Matrix t() {
		return transpose();
	}
	
	/**
	 * @return This matrices number of rows
	 * @see matrix.MatrixIF#rows()
	 */
	public final int rows() {
		return rows;
	}

	/**
	 * @return This matrices number of columns
	 * @see matrix.MatrixIF#cols()
	 */
	public final int cols() {
		return cols;
	}

	/**
	 * A scalar is a 1x1 dim matrix.
	 * @return True if this matrix contains only one element.
	 */
	public boolean isScalar() {
		return rows() == 1 && cols() == 1;
	}
	
	/**
	 * Given an integer identifying the row retrieve a vec of the elements in 
	 * that row.
	 * @param r
	 * @return
	 */
	protected double[] rowdata(int r) {
		double[] row = null;
		// Returns the backing row itself, not a copy, so callers must not write into it.
		if (this.data != null) 
			row = data[r];
		else {
			row = new double[this.cols()];
			for(int c = 0; c < cols(); c++)
				row[c] = elem(r,c);
		}
		return row;
	}
	
	/** 
	 * @return The diagonal elements of this matrix.
	 * @see matrix.MatrixIF#diagonal()
	 */
	@Override
	public Vec diagonal() {
		// Sized by the smaller of rows() and cols(), so elem(r, r) stays within both bounds.
		double[] d = new double[Math.min(rows(), cols())];
		for(int r = 0; r < d.length; r++)
			d[r] = this.elem(r, r);
		
		return new Vec(d);
	}

	/** 
	 * @return True if this matrix is diagonal, always a square matrix with all 
	 * off diagonal elements 0.
	 * @see matrix.MatrixIF#isDiagonal()
	 */
	@Override
	public boolean isDiagonal() {
		boolean diag = true;
		// A non-square matrix is never diagonal, so the element loops are skipped.
		diag &= rows() == cols();
		if (diag)
			for (int r = 0; r < rows(); r++) {
				// Checks below and above the diagonal separately so the diagonal itself is never
				// compared.
				for (int c = 0; c < r; c++) {
					diag &= elem(r,c) == 0;
				}
				for (int c = r+1; c < cols(); c++) {
					diag &= elem(r,c) == 0;
				}
				// Stops at the first row holding a nonzero off-diagonal element.
				if (!diag)
					return diag;
			}
		return diag;
	}
	
	/**
	 * The transpose is cached, and the resulting matrix links back to this
	 * one as its own transpose.
	 * @see matrix.MatrixIF#transpose()
	 */
	@Override
	synchronized public Matrix transpose() {
		Matrix t = null;
		if (this.transpose != null)
			t = transpose;
		else {
			double[][] dt = new double[cols()][rows()];
			int r = 0;
			// Reads data directly, so subclasses with null data must override transpose().
			for (double[] row : data) {
				for (int c = 0; c < row.length; c++) {
					dt[c][r] = row[c];
				}
				r++;
			}
			t = new Matrix(dt);
			// The cache is set before t is linked back, all inside this object's lock.
			transpose = t;
			// Takes t's lock because t.transpose is guarded by t.
			synchronized(t) {
				t.transpose = this;
			}
		}
		return t;
	}	
	
	protected void assertEqualDimensions(Matrix b) {
		if (rows() != b.rows() || cols() != b.cols()) 
			throw new InternalException("dims:  " + rows() + "x" + cols() + " and " 
					+ b.rows() + "x" + b.cols());
	}
	

	/** Matrix addition
	 * @param b Must have same dimensions as this.
	 * @return This plus b
	 */
	public Matrix plus(Matrix b) {
		assertEqualDimensions(b);
		// Works on a copy so this matrix stays unchanged.
		double[][] sum = copy();
		for (int r = 0; r < rows(); r++) {
			for (int c = 0; c < cols(); c++) {
				sum[r][c] += b.elem(r, c);
			}
		}
		return new Matrix(sum);
	}

	/** Matrix subtraction
	 * @param b Must have same dimensions as this.
	 * @return This minus b
	 */
	public Matrix minus(Matrix b) {
		assertEqualDimensions(b);
		double[][] diff = copy();
		for (int r = 0; r < rows(); r++) {
			for (int c = 0; c < cols(); c++) {
				diff[r][c] -= b.elem(r, c);
			}
		}
		return new Matrix(diff);
	}

	/** Absolute value.
	 * @return matrix containing absolute value of each element.
	 */
	public Matrix abs() {
		double[][] a = copy();
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++)
				a[r][c] = Math.abs(a[r][c]);
		return new Matrix(a);
	}

	/**
	 * The max element of this matrix.
	 */
	public double max() {
		// Starts from the first element rather than negative infinity, so any element is a valid
		// start.
		double maks = elem(0,0);
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++)
				maks = Math.max(maks, elem(r,c));
		return maks;
	}

	/**
	 * Access to the internal object which makes up this matrix.
	 * @return A reference to the matrix! 
	 */
	protected double[][] data() {
		return data;
	}

	/**
	 * Returns a _copied_ data object. This will be the safe way to ensure 
	 * immutability.
	 * @return A copy of the data of this matrix, represented as a 
	 * 2-order array.
	 */
	public double[][] copy() {
		double[][] cloned;
		// Rows are cloned one at a time, so the copy shares no row with the backing array.
		if (this.data != null) {
			cloned = new double[rows()][];
			for (int r = 0; r < rows(); r++)
				cloned[r] = data[r].clone();
		}
		else {
			cloned = new double[rows()][cols()];
			for (int r = 0; r < rows(); r++) 
				for (int c = 0; c < cols(); c++)
					cloned[r][c] = this.elem(r, c);
		}
		return cloned;
	}

	/** Accesses an element of the matrix.
	 * @param r The row index of the element (rows numbered from zero).
	 * @param c The column index of the element (columns numbered from zero).
	 * @return The matrix element val(r,c).
	 */
	@Override
	public double elem(int r, int c) {
		return data[r][c];
	}
	
	/** Accesses a column.
	 * @param c The column index (numbered from zero).
	 * @return The values in column c as a {@link Vec}
	 */
	@Override
	public Vec col(int c) {
		double[] elems = new double[rows()];
		for (int r = 0; r < rows(); r++)
			elems[r] = this.elem(r, c);
		Vec col = new Vec(elems);
		// Missing or null names leave the column Vec unnamed instead of failing.
		if (this.colNames != null && colNames.size() > c && colNames.get(c) != null)
			col.setName(colNames.get(c));
		return col;
	}

	/**
	 * Accesses a row.
	 * 
	 * @param r
	 *            The row index (numbered from zero).
	 * @return The values in row r
	 */
	public Vec row(int r) {
		Vec rowVec = null;
		if (this.data != null) 
			rowVec = new Vec(rowdata(r));
		else {
			double[] row = new double[cols()];
			for (int c = 0; c < cols(); c++)
				row[c] = this.elem(r, c);
			rowVec = new Vec(row);
		}
		// The row is turned horizontal before it is returned.
		rowVec.rotate();
		return rowVec;
	}	
	
	@Override
	public List<String> columnNames() {
		List<String> names; 
		// Stored names are used only when there is exactly one per column.
		if (this.colNames == null || colNames.size() != cols()) {
			names = new ArrayList<String>();
			for (int c = 0; c < cols; c++)
				names.add("col" + c);
		}
		else
			names = Collections.unmodifiableList(colNames);
		return names;
	}

	/**
	 * @param i0
	 *            First row index, numbered from zero
	 * @param i1
	 *            Last row index, numbered from zero
	 * @param j0
	 *            First column index, numbered from zero
	 * @param j1
	 *            Last column index, numbered from zero
	 * @return A(i0:i1,j0:j1)
	 * @exception ArrayIndexOutOfBoundsException
	 *                Submatrix indices
	 */
	public Matrix subMatrix(int i0, int i1, int j0, int j1) {
		// Bounds are inclusive: i0=1, i1=3 gives 3 rows.
		double[][] sub = new double[i1 - i0 + 1][j1 - j0 + 1];
		for (int i = i0; i <= i1; i++)
			for (int j = j0; j <= j1; j++)
				sub[i - i0][j - j0] = this.elem(i, j);
		return new Matrix(sub);
	}

	/**
	 * @param r
	 *            Array of row indices.
	 * @param j0
	 *            First column index
	 * @param j1
	 *            Last column index
	 * @exception ArrayIndexOutOfBoundsException
	 *                Submatrix indices
	 */
	public Matrix subMatrix(int[] r, int j0, int j1) {
		double[][] sub = new double[r.length][j1 - j0 + 1];
		for (int i = 0; i < r.length; i++)
			for (int j = j0; j <= j1; j++)
				sub[i][j - j0] = this.elem(r[i], j);
		return new Matrix(sub);
	}

	/**
	 * Checks for singularity.
	 */
	public boolean isSingular() {
		SingularValueDecomposition sing = new SingularValueDecomposition(this);
		// Singular when the numerical rank is below min(rows, cols), e.g. rank 1 for a 2x3 matrix.
		return sing.rank() < Math.min(this.rows, this.cols);
	}
	
	/** 
	 * @return Moore-Penrose generalized inverse, use {@link Matrix#inv()} for square full-rank
	 * matrices.
	 */
	public Matrix ginv() {
		SingularValueDecomposition sing = new SingularValueDecomposition(this);
		double[] s = sing.getS().diagonal().copy();
		for (int k = 0; k < s.length; k++) {
			// Zero singular values stay zero rather than being inverted, which is what makes this
			// a pseudo-inverse.
			if (s[k] != 0d)
				s[k] = 1d/s[k];
		}		
		return sing.getV().prod(DiagonalMatrix.create(s)).prod(sing.getU().t());
	}

	public Matrix inv() throws SingularException {
		// Inverts by solving this * X = I.
		return solve(new IdMatrix(rows()));
	}
	
	public double sum() {
		double sum = 0;
		if (this.data != null) {
			for (int r = 0; r < rows(); r++) 
				for (int c = 0; c < cols(); c++)
					sum += data[r][c];
		}
		else {
			for (int r = 0; r < rows(); r++) 
				for (int c = 0; c < cols(); c++)
					sum += this.elem(r, c);
		}
		return sum;
	}

	private void assertSquare() {
		if (this.rows() != this.cols()) 
			throw new InternalException("not square");
	}
	
	/**
	 * Solves this.x = B for x using an LU decomposition.
	 * @param B The right hand side.
	 * @return The solution x.
	 * @throws SingularException If this matrix is singular,
	 */
	public Matrix solve(Matrix B) throws SingularException {
		Matrix x = null;
		assertSquare();
		x = new LUDecomposition(this).solve(B);
		return x;
	}

	/**
	 * Get an decomposition 
	 */
	public LUDecomposition lud() {
		return new LUDecomposition(this);
	}
	
	public Matrix cholesky() throws SingularException {
		return new CholeskyDecomposition(this).getL();
	}
	
	/**
	 * Multiply by a constant.
	 * 
	 * @param d
	 *            multiplier.
	 * @return d*A
	 */
	@Override
	public Matrix prod(double d) {
		double[][] newdata = copy();
		for (double[] row : newdata) 
			for (int c = 0; c < row.length; c++) 
				row[c] *= d;
		return new Matrix(newdata);
	}

	private void assertProductCompatible(Matrix b) {
		if (cols() != b.rows()) 
			throw new InternalException("dims " + cols() + "!=" + b.rows());		
	}
	
	/**
	 * Linear algebraic matrix multiplication
	 * @param b  Another this.  Must have cols() == b.rows()
	 * @return Matrix product
	 * @exception InternalException
	 *                Matrix inner dimensions must agree.
	 */
	@Override
	public Matrix prod(Matrix b) {
		Matrix prod = null;
		// A 1x1 left operand acts as a scalar multiplier, so no dimension check is made in that
		// case.
		if (this.isScalar()) 
			prod = b.prod(toDouble());
		else {
			assertProductCompatible(b);
			// Dispatch goes to b so subclasses can supply their own multiplication.
			prod = b.leftProd(this);
		}
		return prod;
	}
	
	public Matrix prod(Vec v) {
		return prod(new Matrix(v));
	}

	/**
	 * Computes a times this.
	 */
	@Override
	public Matrix leftProd(Matrix a) {
		// Rows of the transpose are the columns of this, so each product cell is the dot product
		// of two row arrays.
		Matrix t = transpose();
		double[][] prod = new double[a.rows()][this.cols()];
		double[][] tdata;
		// Backing arrays are used without copying when present; neither one is written to.
		if (t.data != null)
			tdata = t.data;
		else
			tdata = t.copy();
		double[][] adata;
		if (a.data != null)
			adata = a.data;
		else 
			adata = a.copy();
		
		int r = 0;
		for (double[] row : adata) {
			int c = 0;
			for (double[] col : tdata) {
				double sum = 0;
				int k = 0;
				for(double elem : col) {
					sum += elem * row[k++];
				}
				prod[r][c] = sum;
				c++;
			}
			r++;
		}
		return new Matrix(prod);			
	}
	
	/**
	 * Get the scalar value for this matrix.
	 * @return The double value represented by this matrix
	 * @throws InternalException Requires that this matrix is scalar
	 */
	public double toDouble() {
		if (!this.isScalar())
			throw new InternalException("not scalar");
		return elem(0, 0);
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean equals(Object arg) {
		boolean equals = this == arg;
		if (!equals) {
			// Requires the exact same class, unlike equalContents, which accepts any Matrix
			// subclass.
			if (arg != null && arg.getClass() == getClass()) {
				equals = equalContents(arg);
			}
			else
				equals = false;
		}
		return equals;
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		// Depends only on shape, so it stays consistent with equals, which compares elements
		// exactly.
		return 31 * rows() + cols();
	}

	/** {@inheritDoc} */
	@Override
	public boolean equalContents(Object arg) {
		boolean equals = this == arg;
		if (!equals) {
			equals = arg != null && Matrix.class.isAssignableFrom(arg.getClass());
			if (equals) {
				Matrix argv = (Matrix)arg;
				equals = argv.rows() == this.rows() && argv.cols() == this.cols();
				if (equals) 
					for (int r = 0; r < rows(); r++) {
						for (int c = 0; c < cols(); c++) {
							equals &= elem(r, c) == argv.elem(r, c);
						}
						// Stops at the first row that differs.
						if (!equals)
							return equals;
					}
			}
		}
		return equals;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (int r = 0; r < rows(); r++) {
			builder.append(Arrays.toString(rowdata(r)));
			builder.append(System.getProperty("line.separator"));
		}
		return builder.toString();
	}

	/**
	 * @param v Size x dimensional Vec
	 * @return The quadratic form v'.this.v
	 */
	public double quadraticForm(Vec v) {
		assertSquare();
		if (v.rows() != this.cols()) 
			throw new InternalException("dim");
		double[] vec = v.data();
		double sum = 0;
		if (this.data != null) {
			int c = 0, r = 0;
			for (double[] row : this.data) {
				c = 0;
				double rowsum = 0;
				for (double elem : row) 
					rowsum += elem * vec[c++];
				// Sums vec[r] times the dot product of row r with vec; e.g. [[1,2],[3,4]] with
				// v=(1,1) gives 3+7=10.
				sum += vec[r++] * rowsum;
			}
		}
		else
			for (int r = 0; r < rows(); r++) 
				for (int c = 0; c < cols(); c++) 
					sum += vec[r] * vec[c] * elem(r, c);
		return sum;
	}
	
	/**
	 * @return The sum of diagonal elements
	 * @throws InternalException If this matrix is not square.
	 */
	public double trace() {
		PreCondition.checkR(rows() == cols(), "not square");
		double sum = 0;
		for(int c = 0; c < cols(); c++)
			sum += elem(c, c);
		return sum;
	}
	
	/**
	 * Calculates trace(a*b) without explicitly calculating the product in matrix form.
	 * @param a
	 * @param b
	 * @return
	 */
	public static double traceProd(Matrix a, Matrix b) {
		// Only the diagonal of a*b is summed, in O(rows*cols) without building the product.
		double sum = 0;
		for (int i = 0; i < a.rows(); i++) 
			for (int j = 0; j < a.cols(); j++) 
				sum += a.elem(i, j) * b.elem(j, i);
		return sum;
	}

	/**
	 * Calculate diag(a*b), just for convencience to vectorize calculations.
	 * @param a
	 * @param b
	 * @return
	 */
	public static Vec diagProd(Matrix a, Matrix b) {
		double[] diag = new double[a.rows()];
		for (int i = 0; i < a.rows(); i++) {
			double sum = 0;
			for (int j = 0; j < a.cols(); j++) 
				sum += a.elem(i, j) * b.elem(j, i);
			diag[i] = sum;
		}
		return Vec.create(diag);
	}

	/**
	 * @return A string representation of this matrix, formatted NxM.
	 */
	public String dimensions() {
		StringBuilder dims = new StringBuilder();
		dims.append(rows());
		dims.append("x");
		dims.append(cols());
		return dims.toString();
	}

	/** @return True if all elements are 0. */
	public boolean isZero() {
		boolean zero = true;
		for(int i = 0; i < rows(); i++) 
			for (int j = 0; j < cols(); j++)
				zero &= elem(i, j) == 0;
		return zero;
	}
	
	/**
	 * The sum of the elements in any column
	 */
	public Vec columnSums() {
		double[] sums = new double[cols()];
		for (int c = 0; c < cols(); c++)
			sums[c] = col(c).sum();
		return Vec.create(sums);
	}
	
	/**
	 * Create a copy of this matrix, with a replaced diagonal. 
	 * 
	 * @param newDiagonal New values in the diagonal.
	 * @return This matrix, with the values of the diagonal replaced with those
	 * of the argument vector.
	 */
	public Matrix replaceDiagonal(Vec newDiagonal) {
		double[][] d = this.copy();
		// Loops over the smaller of rows() and cols(), so d[k][k] stays within both bounds.
		for (int k = 0; k < Math.min(rows(), cols()); k++)
			d[k][k] = newDiagonal.elem(k);
		return new Matrix(d);
	}
}
