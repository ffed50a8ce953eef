/*
 * Builds a block matrix from a list of matrices laid along the diagonal, filling each off-diagonal
 * position r,c with a zero matrix sized by block r's rows and block c's columns. The list is kept
 * so that inversion and addition of a diagonal matrix work block by block, each result wrapped in
 * a new instance of this class.
 */
package matrix;

import java.util.ArrayList;
import java.util.List;

import util.contract.PostCondition;

/**
 * Constructs a matrix with square matrices on the diagonal.
 */

public class BlockDiagonalMatrix extends BlockMatrix {
	private final List<Matrix> blocks;
	
	public BlockDiagonalMatrix(List<Matrix> blocks) {
		super(blockArray(blocks));
		this.blocks = blocks;
	}

	private static Matrix[][] blockArray(List<Matrix> blocks) {
		Matrix[][] b = new Matrix[blocks.size()][blocks.size()];
		for ( int r=0 ; r<blocks.size() ; r++ )
			for ( int c=0 ; c<blocks.size() ; c++ )
				if ( r!=c )
					b[r][c] = new ZeroMatrix(blocks.get(r).rows(),blocks.get(c).cols());
				else
					b[r][r] = blocks.get(r);
		return b;
	}

	@Override
	public boolean equals(Object arg) {
		return super.equals(arg);
	}

	@Override
	public int hashCode() {
		return 0;
	}
	
	@Override
	public BlockDiagonalMatrix transpose() {
		// Transposing a block diagonal matrix only transposes each diagonal block, which stays in
		// its place on the diagonal.
		List<Matrix> tlist = new ArrayList<>();
		for ( int r=0 ; r<this.blockRows() ; r++ )
			tlist.add(this.block(r,r).t());
		return new BlockDiagonalMatrix(tlist);
	}

	/**
	 * @see matrix.BlockMatrix#isDiagonal()
	 */
	@Override
	public boolean isDiagonal() { return false; }
	
	/**
	 * @see matrix.BlockMatrix#inv()
	 */
	@Override
	public BlockDiagonalMatrix inv() throws SingularException {
		List<Matrix> inv = new ArrayList<>();
		for ( Matrix block : this.blocks )
			inv.add(block.inv());
		return new BlockDiagonalMatrix(inv);
	}
	
	@Override
	public BlockMatrix plus(Matrix a) {
		BlockMatrix sum;
		if ( a.isDiagonal() ) {
			DiagonalMatrix diag = new DiagonalMatrix(a.diagonal());
			List<Matrix> sumblocks = new ArrayList<>();
			int cumrow = 0;
			for ( Matrix bl : this.blocks ) {
				int begin = cumrow;
				int end = cumrow + bl.rows()-1;
				// end is cumrow plus the block's rows minus one, so for blocks of 2 and 3 rows the
				// index pairs passed are (0,1) and then (2,4).
				sumblocks.add(bl.plus(diag.subMatrix(begin,end,begin,end)));
				cumrow += bl.rows();
			}
			sum = new BlockDiagonalMatrix(sumblocks);
		}
		else {
			// A non-diagonal addend goes through the general block sum after compatible(a); when
			// that sum is still block diagonal it is rebuilt from its diagonal blocks so the
			// result keeps this type.
			sum = super.plus(compatible(a));
			if ( sum.isBlockDiagonal() ) {
				List<Matrix> blocks = new ArrayList<>();
				for ( int r=0 ; r<sum.blockRows() ; r++ )
					blocks.add(sum.block(r,r));
				sum = new BlockDiagonalMatrix(blocks);
			}
		}
		return sum;
	}

	/** Scale the matrix by a constant factor.
	 * @param val a double multiplier
	 * @return the current matrix multiplied by <code>val</code>
	 */
	@Override
	public BlockDiagonalMatrix prod(double val) {
		List<Matrix> blocksMultiplied = new ArrayList<>();
		for ( int r=0 ; r<this.blockRows() ; r++ )
				blocksMultiplied.add(this.block(r,r).prod(val));
		BlockDiagonalMatrix prod = new BlockDiagonalMatrix(blocksMultiplied);
		PostCondition.checkR(prod.rows()==this.rows() && prod.cols()==this.cols(),"Dimensions");
		return prod;
	}

}
