/*
 * Models an identity matrix of a given size with no stored diagonal, answering every read from dim
 * alone. A product with a matrix of matching size returns that matrix itself, scaling by a number
 * yields a plain DiagonalMatrix, and the inverse and Cholesky factor are the matrix itself.
 */
package matrix;

import java.util.Arrays;

import util.exceptions.InternalException;

public class IdMatrix extends DiagonalMatrix{
    private final int dim;

    /**
     * Uses only the shape of d: it must be square, and an empty array fails on d[0].
     */
    protected IdMatrix(double [] [] d){
	this(d.length);
	if(d[0].length!=d.length)
	    throw new InternalException("not square");
    }

    public IdMatrix(int dim){
	super(dim);
	this.dim=dim;
    }

    protected IdMatrix(Vec vec){
	this(vec.dim());
    }

    public Vec diagonal(){
	return new ConstantVec(dim, 1.0);
    }

    protected double [] diagonalData(){
	double [] diag=new double[dim];
	Arrays.fill(diag, 1.0);
	return diag;
    }

    public double elem(int r, int c){
	return r==c ? 1.0 : 0.0;
    }

    public Matrix prod(double d){
	double [] diag=new double[dim];
	Arrays.fill(diag, d);
	return new DiagonalMatrix(diag);
    }

    public boolean equals(Object arg){
	return super.equals(arg);
    }

    public int hashCode(){
	return 0;
    }    

    /**
     * The other factor itself is returned, not a copy; a scalar identity skips the dimension
     * check.
     */
    public Matrix prod(Matrix b){
	if(isScalar())
	    return b;
	if(cols()!=b.rows())
	    throw new InternalException("dim");
	return b;
    }

    /**
     * A scalar a scales the identity, giving a diagonal matrix filled with its value.
     */
    public Matrix leftProd(Matrix a){
	if(a.isScalar())
	    return prod(a.toDouble());
	if(rows()!=a.cols())
	    throw new InternalException("dim");
	return a;
    }

    public Matrix cholesky(){
	return this;
    }

    public Matrix inv(){
	return this;
    }
}
