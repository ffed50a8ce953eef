package matrix;

/**
 * A matrix consisting of a rectangular matrix of matrices.
 */
public class BlockMatrix extends Matrix {
    /**
     * These are null only for subclasses created with the protected constructor.
     */
    private final Matrix [][] blocks, blockOfRow;
    /**
     * Lookup tables built once: for each global row, the block row array and the row inside that
     * block; for each global column, the block column index and the column inside that block.
     */
    private final int [] rowInBlock, blockOfCol, colInBlock;
    /**
     * 
     * @param rows => number of rows
     * @param cols => number of columns
     */
    protected BlockMatrix(int rows, int cols) {
        // Used by BlockMatrixTranspose, which overrides block access, so the lookup tables stay
        // null and elem must be overridden too.
        super(rows, cols);
        blocks = (Matrix [][]) null;
        blockOfRow = (Matrix [][]) null;
        blockOfCol = rowInBlock = colInBlock = null;
    }
    /**
     * Create a new block matrix with the given blocks. The blocks are not copied!
     * @param blocks => Non null, with at least one block row and one block column.
     */
    public BlockMatrix(Matrix [][] blocks) {
        // rows() and cols() read only block column 0 and block row 0, so the dimensions here are
        // trusted until checkDimensions runs below.
        super(rows(blocks), cols(blocks));
        checkDimensions(blocks);
        // Only the outer array is copied; the inner block row arrays and the blocks themselves are
        // shared with the caller.
        this.blocks = blocks.clone();
        this.blockOfRow = new Matrix[rows()][];
        blockOfCol = new int[cols()];
        rowInBlock = new int[rows()];
        colInBlock = new int[cols()];
        // Must run after the arrays above are sized, since it fills every slot of them.
        createElementPointers();
    }
    
    public BlockMatrix(BlockMatrix matrix) {
        // Reads matrix.blocks directly, so a BlockMatrixTranspose argument, whose blocks are null,
        // fails here.
        this(matrix.blocks);
    }
    /**
     * 
     * @param r
     * @param c
     * @return The block matrix at block row r and block column c. 
     */
    public Matrix block(int r, int c) { return blocks[r][c]; }
    /**
     * 
     * @param blocks
     * @throws IllegalArgumentException => Rows (columns) of the blocks in a 
     * certain block row (block column) shall have the same number of rows (columns).
     */
    private void checkDimensions(Matrix[][] blocks) throws IllegalArgumentException {
        // Keeps scanning after a mismatch, so the exception names the last offending block, not
        // the first.
        boolean foundError = false;
        int errorR = 0, errorC = 0;
        for (int r = 0; r < blocks.length; ++r) {
            // Every block in a block row must match the row count of that row's first block; later
            // block rows may be ragged in length and are not checked against block row 0.
            for (int c = 1; c < blocks[r].length; ++c)
                if (blocks[r][c].rows() != blocks[r][0].rows()) { 
                    foundError = true;
                    errorR = r;
                    errorC = c;
                }
        }
        // Column widths are compared against block row 0, so every block row needs at least
        // blockColumns() entries.
        for (int c = 0; c < blocks[0].length; ++c)
            for (int r = 1; r < blocks.length; ++r)
                if (blocks[r][c].cols() != blocks[0][c].cols()) { 
                    foundError = true;
                    errorR = r;
                    errorC = c;
                }
        if (foundError) throw new IllegalArgumentException("Dimension incompatibility at " + 
                errorR+","+errorC);
    }
    
    @Override public boolean equals(Object arg) { return super.equals(arg); }
    /**
     * Constant hash keeps equals and hashCode consistent with the element-wise equality inherited
     * from Matrix.
     */
    @Override public int hashCode() { return 0; }
    /**
     * 
     * @return The number of block rows.
     */
    public int blockRows() { return blocks.length; }
    /**
     * 
     * @return The number of block columns
     */
    public int blockColumns() { return blocks[0].length; }
    
    /**
     * 
     * @param blocks => Double array of blocks.
     * @return The total number of rows.
     */
    private static int rows(Matrix blocks[][]) {
        int rows = 0;
        for (int r = 0; r < blocks.length; ++r) 
            rows += blocks[r][0].rows();
        return rows;
    }
    /**
     * 
     * @param blocks => Double array of blocks
     * @return The total number of columns.
     */
    private static int cols(Matrix blocks[][]) {
        int cols = 0;
        for (int c = 0; c < blocks[0].length; ++c) 
            cols += blocks[0][c].cols();
        return cols;
    }
    /**
     * Create the pointers used to quickly access the block and row inside block 
     * of a certain row, and block and column inside 
     * block of a certain column.
     */
    private void createElementPointers() {
        int row = 0;
        for (int br = 0; br < blocks.length; ++br) {
            Matrix bl = blocks[br][0];
            Matrix[] matrixRow = blocks[br];
            for (int inr = 0; inr < bl.rows(); ++inr) {
                // Stores the whole block row array, so getElement picks the block with a single
                // index by block column.
                blockOfRow[row]=matrixRow;
                rowInBlock[row]=inr;
                ++row;
            }
        }
        int col = 0;
        for (int bc = 0; bc < blocks[0].length; ++bc) { 
            Matrix bl = blocks[0][bc];
            for (int inb = 0; inb < bl.cols(); ++inb) {
                blockOfCol[col] = bc;
                colInBlock[col] = inb;
                ++col;
            }
        }
    }
    /**
     * 
     * @return True iff the matrix is block diagonal.
     */
    public boolean isBlockDiagonal() {
        // A non-square block grid is never treated as block diagonal; diagonal blocks themselves
        // are not checked.
        boolean diag = blockRows() == blockColumns();
        if (diag)
            for (int r = 0; r < blockRows(); ++r)
                for (int c = 0; c < blockColumns(); ++c) {
                    Matrix block = block(r, c);
                    if (r != c)
                        diag &= block.isZero();
                    // Leaves only the inner loop; the outer loop keeps going but every further
                    // check is skipped by the same test.
                    if (!diag) break;
                }
        return diag;
    }
    /**
     * 
     * @param r (>= 0, < rows())
     * @param c (>= 0, < columns())
     * @return the element at row r and column c.
     */
   private double getElement(int r, int c) {
        int blockColumn = blockOfCol[c];
        // Example: blocks of widths 2 and 3, column 3 maps to block column 1, column 1 inside it.
        Matrix block = blockOfRow[r][blockColumn]; 
        return block.elem(rowInBlock[r], colInBlock[c]);    
    }
   @Override public double elem(int r, int c) { return getElement(r, c); }
   
    @Override public BlockMatrix ginv() {
        // The generalized inverse has the transposed shape, so cut it with the transposed partition.
        Matrix [][] template = new Matrix[blockColumns()][blockRows()];
        for (int br = 0; br < blockRows(); ++br)
            for (int bc = 0; bc < blockColumns(); ++bc)
                template[bc][br] = create(new double[block(br, bc).cols()][block(br, bc).rows()]);
        return new BlockMatrix(template).compatible(super.ginv());
    }
    
    @Override public BlockMatrix inv() throws SingularException { return compatible(super.inv()); }

    /**
     * Cuts a full matrix into blocks with this matrix's block sizes; the argument must be at least
     * as large as this matrix in both dimensions.
     */
    public BlockMatrix compatible(Matrix matrix) {
        Matrix [][] newBlocks = new Matrix[blocks.length][blocks[0].length];
        int tr = 0; 
        int tc = 0;
        for (int br = 0; br < blocks.length; ++br) {
            tc = 0;
            for (int bc = 0; bc < blocks[0].length; ++bc) {
                Matrix block = block(br, bc);
                double [][] data = new double[block.rows()][block.cols()];
                for (int r = 0; r < block.rows(); ++r)
                    for (int c = 0; c < block.cols(); ++c) 
                        data[r][c] = matrix.elem(tr + r, tc + c);
                newBlocks[br][bc] = create(data); 
                tc += block.cols();
            }
            // Advance by the height of this block row once all its block columns are read.
            tr += block(br,0).rows();
        }
        return new BlockMatrix(newBlocks);
    }
    
    /**
     * Builds a zero template with a's block row heights and b's block column widths, only to reuse
     * compatible for the cut.
     */
    public static BlockMatrix compatibleWithProduct(Matrix matrix, BlockMatrix a, BlockMatrix b) {
        Matrix [][] newBlocks = new Matrix[a.blockRows()][b.blockColumns()];
        for (int br = 0; br < a.blockRows(); ++br)
            for (int bc = 0; bc < b.blockColumns(); ++bc) {
                int rows = a.block(br, 0).rows(), cols = b.block(0, bc).cols();
                double [][] data = new double[rows][cols];
                newBlocks[br][bc] = create(data);
            }
        BlockMatrix newBlock = new BlockMatrix(newBlocks);
        return newBlock.compatible(matrix);
    }
    @Override public BlockMatrix transpose() { return new BlockMatrixTranspose(this); }

	public BlockMatrix compatibleRows(Matrix mat) {
		// One block per block column of this matrix, so the argument's rows are split to match
		// this matrix's column partition for block multiplication.
		Matrix [][] createdBlocks = new Matrix[blockColumns()][1];
		int cumCol = 0;
		for (int c = 0; c < blockColumns(); ++c) {
			final int colsInCurrentBlock = block(0, c).cols();
			createdBlocks[c][0] = mat.subMatrix(cumCol, cumCol+colsInCurrentBlock-1, 0, mat.cols()-1);
			cumCol += colsInCurrentBlock;
		}
		return new BlockMatrix(createdBlocks);
	}

	@Override 
	public Matrix prod(Matrix a) {
		Matrix prod = null;
		// The product is computed as a.leftProd(this), so block-wise multiplication happens only
		// when the partitions line up there.
		if (a instanceof BlockMatrix)
			prod = a.leftProd(this);
		else
			prod = prod(compatibleRows(a));
		return prod;
	}
	
	@Override
	public Matrix leftProd(Matrix a) {
		Matrix prod = null;
		if (! (a instanceof BlockMatrix))
			prod = super.leftProd(a);
		else {
			BlockMatrix am = (BlockMatrix) a;
			// Mismatched block grids fall back to the element-wise product of the superclass.
			if (am.blockColumns() != blockRows())
				prod = super.leftProd(a);
			else {
				Matrix [][] prods = new Matrix[am.blockRows()][blockColumns()];
				for (int r = 0; r < am.blockRows(); ++r)
					for (int c = 0; c < blockColumns(); ++c) {
						Matrix sum = 
							am.block(r, 0).prod(block(0, c));
						// Block (r, c) of the product is the sum over k of am(r, k) times this(k,
						// c).
						for (int k = 1; k < am.blockColumns(); ++k)
							sum = sum.plus(am.block(r,k).prod(block(k, c)));
						prods[r][c] = sum;
					}
				prod = new BlockMatrix(prods);
			}
		}
		return prod;
	}
	
	@Override
	public BlockMatrix plus(Matrix a) {
		BlockMatrix sum = null;
		if (! (a instanceof BlockMatrix))
			sum = plus(compatible(a));
		else {
			BlockMatrix am = (BlockMatrix) a;
			Matrix [][] sums = new Matrix[blockRows()][blockColumns()];
			for (int r = 0; r < blockRows(); ++r)
				for (int c = 0; c < blockColumns(); ++c)
					sums[r][c] = block(r,c).plus(am.block(r, c));
			sum = new BlockMatrix(sums);
		}
		return sum;
	}
	/**
	 * 
	 * @param r
	 * @return The r-th block row as a matrix with a single block row.
	 */
	public BlockMatrix rowOfBlocks(int r) {
		Matrix [][] row = new Matrix[1][blockColumns()];
		for (int c = 0; c < blockColumns(); ++c) row[0][c] = block(r, c);
		return new BlockMatrix(row);
	}
	
}
