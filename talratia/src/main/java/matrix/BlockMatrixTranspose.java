/*
 * Presents a BlockMatrix as its transpose without copying: elements, blocks and block counts are
 * all read from the wrapped matrix with indices swapped, and transposing again hands back that
 * same matrix.
 */
package matrix;

/**
 * The transpose of a {@link BlockMatrix}.
 *
 */
public class BlockMatrixTranspose extends BlockMatrix {
	/**
	 * The original matrix.
	 */
	private final BlockMatrix original;
	/**
	 * 
	 * @param original => The original matrix.
	 */
	public BlockMatrixTranspose(BlockMatrix original) {
		// The protected constructor leaves the inherited block tables null, so the overrides below
		// must supply all block access.
		super(original.cols(), original.rows());
		this.original = original;
	}
	/**
	 * Block (r, c) is the transpose of the original's block (c, r).
	 */
	@Override public Matrix block(int r, int c) { return original.block(c, r).t(); }
	@Override public int blockColumns() { return original.blockRows(); }
	@Override public int blockRows() { return original.blockColumns(); }
	@Override public BlockMatrix compatible(Matrix matrix) { 
		// Transposes the input, cuts it by the original's partition, and transposes the result
		// back.
		return original.compatible(matrix.t()).transpose(); 
	}
    @Override public boolean equals(Object arg) { return super.equals(arg); }
    @Override public int hashCode() { return 0; }
	@Override public double[][] copy() {
		double [][] data = new double[rows()][cols()];
		for (int r = 0; r < rows(); ++r)
			for (int c = 0; c < cols(); ++c) data[r][c] = elem(r, c);
		return data;
	}
	@Override public double elem(int r, int c) { return original.elem(c, r); }
	@Override public BlockMatrix ginv() { return original.ginv().transpose(); }
	@Override public BlockMatrix inv() throws SingularException { return super.inv(); }
	@Override public boolean isBlockDiagonal() { return original.isBlockDiagonal(); }
	@Override public Matrix leftProd(Matrix a) { return super.leftProd(a); }
	@Override public BlockMatrix plus(Matrix a) { return super.plus(a); }
	@Override public Matrix prod(Matrix a) { return super.prod(a); }
	@Override public BlockMatrix transpose() { return original; }
}
