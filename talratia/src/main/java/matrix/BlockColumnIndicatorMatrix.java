/*
 * Builds a one-row block matrix by placing the given column indicator matrices side by side, in
 * list order, and handing that grid to BlockMatrix.
 */
package matrix;

import java.util.List;

/**
 * A <code>BlockMatrix</code> consisting of a horizontal concatenation of <code>ColumnIndicatorMatrix</code>s.
 */
public class BlockColumnIndicatorMatrix extends BlockMatrix {
	
	public BlockColumnIndicatorMatrix(List<ColumnIndicatorMatrix> blocks) {
		super(blockArray(blocks));
	}

	private static Matrix[][] blockArray(List<ColumnIndicatorMatrix> blocks) {
		Matrix[][] b = new Matrix[1][blocks.size()];
		int c = 0;
		for ( ColumnIndicatorMatrix block : blocks )
			b[0][c++] = block;
		return b;
	}

}
