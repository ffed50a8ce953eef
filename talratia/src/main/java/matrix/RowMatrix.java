/*
 * Matrix whose elements are read from a list of row vectors instead of a 2D array, so inherited
 * methods reach the values through elem.
 */
package matrix;

import java.util.ArrayList;
import java.util.List;

/**
 * Matrix backed by a list of row vectors.
 * 
 */
public class RowMatrix extends Matrix {
	
	final private List<Vec> rows = new ArrayList<Vec>();
	
	public RowMatrix(List<Vec> rowList) {
		// rowList must be non-empty; the first vector's dim fixes the column count.
		super(rowList.size(), rowList.get(0).dim());
		rows.addAll(rowList);
	}
	
	@Override
	public Matrix transpose() {
		return new ColMatrix(this.rows);
	}

	@Override
	public boolean isDiagonal() {
		return false;
	}

	@Override
	public double elem(int r, int c) {
		return rows.get(r).elem(c);
	}	
	
	/** @see matrix.Matrix#row(int) */
	@Override
	public Vec row(int c) {
		return rows.get(c);
	}
	
	public boolean equals(Object arg) {
		return super.equals(arg);
	}

	public int hashCode() {
		return 0;
	}
}
