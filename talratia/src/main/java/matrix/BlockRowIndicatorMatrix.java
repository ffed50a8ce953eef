package matrix;

import java.util.List;

/**
 * A block matrix consisting of a single column of row indicator blocks.
 *
 */
public class BlockRowIndicatorMatrix extends BlockMatrix {
	public BlockRowIndicatorMatrix(List<RowIndicatorMatrix> blocks) {
		// Every list entry becomes one block row of a single block column; all entries must share
		// a column count.
		super(blockArray(blocks));
	}
	/**
	 * Create an array of matrices necessary for putting into a super-constructor.
	 * @param blocks => List of blocks.
	 * @return The block array.
	 */
	private static Matrix [][] blockArray(List<RowIndicatorMatrix> blocks) {
		Matrix [][] b = new Matrix[blocks.size()][1];
		int r = 0;
		// Blocks are placed in list iteration order.
		for (RowIndicatorMatrix block: blocks) b[r++][0] = block;
		return b;
	}
}
