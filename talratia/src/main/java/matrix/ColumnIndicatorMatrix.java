package matrix;

import java.util.SortedSet;

import util.contract.PreCondition;
import util.exceptions.InternalException;

/**
 * A matrix of 0's and 1's in which each row contains exactly one 1.
 *
 * Contract: <ul>
 * <li> {@link #rows()} = {@link #index()}.size() </li>
 * <li> {@link #cols()} > {@link #index()}.max() </li>
 * <li> {@link #index()}.min() = 0. </li>
 * </ul>
 */
public class ColumnIndicatorMatrix extends Matrix {
	
	/**
	 * For each row, the column that contains the 1.
	 */
	private final int [] index;
	
	/**
	 * 
	 * @param d => Index vector (d.length > 0)
	 * @param cols => Number of columns (cols > max)
	 */
	public ColumnIndicatorMatrix(int[] d, int cols) {
		super(d.length, cols);
		IVec indexVec = new IVec(d);
		// Requires column 0 to be used by some row, matching the contract's min = 0.
		PreCondition.checkR(indexVec.min() == 0, "min=" + indexVec.min());
		PreCondition.checkR(indexVec.max() < cols, "max="+indexVec.max()+" cols="+cols);
		this.index = d.clone();
	}
	
	@Override public RowIndicatorMatrix transpose() { 
		// Each row's 1 becomes a column's 1 in the transpose, which has cols() rows.
		return new RowIndicatorMatrix(cols(), index);
	}
	
	@Override public boolean isDiagonal() { return false; }
	/**
	 * 
	 * @return Index vector of this matrix, which must have {@link #rows()} elements.
	 */
	public IVec index() { return IVec.create(index); }
	@Override public double elem(int r, int c) { return index[r] == c ? 1 : 0; }
	@Override public Matrix prod(Matrix b) {
		Matrix prod = null;
		if (isScalar())
			prod = super.prod(b);
		else {
			if (cols() != b.rows())
				throw new InternalException("dims" + cols() + " and " + b.rows());
			double [][] d = new double[rows()][b.cols()];
			for (int r = 0; r < rows(); ++r) 
				for (int c = 0; c < b.cols(); ++c) 
					d[r][c] = b.elem(index[r], c);
			prod = create(d);
		}
		return prod;
	}
	@Override public Matrix leftProd(Matrix b) {
		Matrix prod = null;
		if (b instanceof RowIndicatorMatrix) {
			RowIndicatorMatrix bm = (RowIndicatorMatrix) b;
			// Both indicators must cover the same number of entries; entry k adds 1 at (bIndex[k],
			// index[k]), so repeated pairs count above 1.
			PreCondition.checkR(index().dim() == bm.index().dim(), "dimensions");
			double [][] d = new double[bm.rows()][this.cols()];
			IVec bIndex = bm.index();
			IVec index = index();
			for (int k = 0; k < index().dim(); ++k)
				d[bIndex.elemObject(k)][index.elemObject(k)] += 1;
			prod = create(d);
		}
		else prod = transpose().prod(b.t()).transpose();
		return prod;
	}
	
	/**
	 * 
	 * @return A copy of the same matrix, without the columns 
	 * that are completely zero.
	 */
	public ColumnIndicatorMatrix removeZeroColumns() {
		IVec origIndex = new IVec(index);
		// Example: index {0, 2, 2} gives map {0, 0, 1}, new index {0, 1, 1} and 2 columns.
		int maxIndex = (int) origIndex.max();
		SortedSet<Integer> present = origIndex.unique();
		int [] map = new int[maxIndex+1];
		int zeroes = 0;
		for (int ind = 0; ind <= maxIndex; ++ind) {
			// Count the unused columns up to ind, so each used column moves left by that many.
			if (!present.contains(ind)) ++zeroes;
			map[ind] = ind-zeroes;
		}
		int [] newIndex = new int[rows()];
		int k = 0;
		for (int val : index) newIndex[k++] = map[val];
		return new ColumnIndicatorMatrix(newIndex,present.size()); 
	} 
	@Override public boolean equals(Object arg) { return super.equals(arg); }
	@Override public int hashCode() { return 0; }
}
