package matrix;

import java.util.List;

/**
 * Minimal matrix contract; leftProd(a) must return a times this.
 */
public interface MatrixIF {

	int rows();

	int cols();
	
	Matrix transpose();
	
	double elem(int r, int c);
	
	double toDouble();
	
	/** @see matrix.Matrix#isScalar() */
	boolean isScalar();

	/** @see matrix.Matrix#isDiagonal() */
	boolean isDiagonal();

	/** @see matrix.Matrix#prod(double) */
	Matrix prod(double b);

	/** @see matrix.Matrix#prod(matrix.Matrix) */
	Matrix prod(Matrix b);

	/**
	 * Counterpart of prod used for double dispatch: a.prod(b) calls b.leftProd(a).
	 */
	Matrix leftProd(Matrix a);
	
	/** @see matrix.Matrix#diagonal() */
	Vec diagonal();

	Vec col(int c);
	
	/** @see matrix.Matrix#columnNames() */
	List<String> columnNames();

}
