package matrix;

import util.contract.PreCondition;

/**
 * A matrix with all zeros
 */
public class ZeroMatrix extends Matrix{

    public ZeroMatrix(int rows, int cols) {
        super(rows, cols);
    }
    
    /**
     * Right product of vector
     * @param v
     * @return A zero column matrix
     */
    @Override
    public Matrix prod(Vec v){
        // Only the column count is checked; the result has one column because a vector acts as a
        // single column, e.g. a 3x4 zero matrix times a 4-vector gives a 3x1 zero matrix.
        PreCondition.checkR(cols() == v.dim() , "Dimensions");
        return new ZeroMatrix(rows(), 1);
    }
    
    /**
     * Product with number
     * @param d
     * @return Same object
     */
    @Override
    public Matrix prod(double d){
        // Any multiple of a zero matrix is the same zero matrix, so this instance is returned
        // instead of a new one.
        return this;
    }
    
    /**
     * 
     * @param a
     * @return ZeroMatrix with rows as this an cols as a
     */
    @Override
    public Matrix prod(Matrix a){
        // The product of an r x k zero matrix with any k x n matrix is an r x n zero matrix, so
        // a's elements are never read.
        PreCondition.checkR(cols() == a.rows() , "Dimensions");
        return new ZeroMatrix(rows(), a.cols());
    }
    
    /**
     * 
     * @param a
     * @return ZeroMatrix with rows as a and cols as this
     */
    @Override
    public Matrix leftProd(Matrix a){
        PreCondition.checkR(a.cols() == rows() , "Dimensions");
        return new ZeroMatrix(a.rows(), cols());
    }
    
    /**
     * 
     * @param b
     * @return negative of b
     */
    @Override
    public Matrix minus(Matrix b){
        // The result is -b built by b itself; dimensions are not compared with this matrix.
        return b.prod(-1);
    }
    
    /**
     * 
     * @param b
     * @return b
     */
    @Override
    public Matrix plus(Matrix b){
        // Returns b itself, not a copy, so callers share b; dimensions are not compared.
        return b;
    }

    /**
     * 
     * @return New zero array of rows x cols
     */
    @Override
    protected double[][] data() {
        // Each call allocates a fresh zero array, so a caller that writes into it leaves this
        // matrix unchanged.
        return new double[rows()][cols()];
    }

    /**
     * 
     * @param r
     * @param c
     * @return 0
     */
    @Override
    public final double elem(int r, int c) {
        return 0;
    }

    /**
     * 
     * @return New zero array of rows x cols
     */
    @Override
    public double[][] copy() {
        // A copy is just another fresh zero array, since there is no stored data to duplicate.
        return data();
    }

    /**
     * 
     * @return true
     */
    @Override
    public final boolean isSingular() {
        // A zero matrix never has an inverse, so this is always true regardless of size.
        return true;
    }

    /**
     * 
     * @return Transposed zero matrix
     */
    @Override
    public Matrix t() {
        return new ZeroMatrix(cols(), rows());
    }
    
    /**
     * 
     * @return 0
     */
    @Override
    public final double trace(){
        return 0;
    }
    
    /**
     * 
     * @return t()
     */
    @Override
    public Matrix transpose(){
        return t();
    }
    
    /**
     * 
     * @return 0
     */
    @Override
    public final double max(){
        return 0;
    }
    
}
