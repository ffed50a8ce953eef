/*
 * Represents a square matrix by its diagonal alone and works out products, inverse, square root
 * and element reads from that array without storing the off-diagonal zeros. Methods read the
 * diagonal through diagonalData, which hands out a copy, so a subclass that keeps no array, as
 * IdMatrix does, only needs to override that method. A product with another diagonal matrix stays
 * diagonal, a product with a general matrix scales its rows, and weightedProd forms amat
 * transposed times this matrix times bmat.
 */
package matrix;

import java.util.Arrays;

import util.exceptions.InternalException;

public class DiagonalMatrix extends Matrix{
    /**
     * Holds the diagonal entries; null when built through the dimension-only constructor.
     */
    private final double [] data;

    protected DiagonalMatrix(double [] d){
	super(d.length, d.length);
	data=d.clone();
    }

    public DiagonalMatrix(Vec vec){
	super(vec.dim(), vec.dim());
	data=vec.data();
    }

    /**
     * Leaves data null, so a subclass using this constructor must override diagonalData, or every
     * method that reads the diagonal fails with a NullPointerException.
     */
    protected DiagonalMatrix(int dim){
	super(dim, dim);
	data=null;
    }

    protected double [] diagonalData(){
	return data.clone();
    }

    public static DiagonalMatrix create(double [] d){
	return new DiagonalMatrix(d.clone());
    }

    public static DiagonalMatrix create(Vec d){
	return new DiagonalMatrix(d);
    }

    public static DiagonalMatrix create(int dim, double value){
	double [] data=new double[dim];
	Arrays.fill(data, value);
	return new DiagonalMatrix(data);
    }

    public boolean equals(Object arg){
	return super.equals(arg);
    }

    public int hashCode(){
	return 0;
    }    

    /**
     * A diagonal matrix is symmetric, so it is its own transpose.
     */
    public Matrix transpose(){
	return this;
    }

    public boolean isDiagonal(){
	return true;
    }

    public Vec diagonal(){
	return new Vec(diagonalData());
    }

    /**
     * Takes the square root of each diagonal entry; a negative entry yields NaN rather than an
     * exception, as Math.sqrt does.
     */
    public Matrix cholesky(){
	double [] Ldiag=diagonalData().clone();
	for(int k=0; k<Ldiag.length; k++)
	    Ldiag[k]=Math.sqrt(Ldiag[k]);
	return new DiagonalMatrix(Ldiag);
    }

    /**
     * Inverts entry by entry and stops at the first zero with an exception naming its index; for
     * example [2, 4] becomes [0.5, 0.25].
     */
    public Matrix inv() throws SingularException{
	double [] diag=diagonalData().clone();
	for(int k=0; k<diag.length; k++)
	    if(diag[k]==0)
		throw new SingularException("Element " + k);
	    else
		diag[k]=1/diag[k];
	return new DiagonalMatrix(diag);
    }

    /**
     * Off-diagonal positions are zero; diagonal reads go through diagonalData so subclasses
     * without a stored array also answer.
     */
    public double elem(int r, int c){
	double value=0;
	if(r==c)
	    value=diagonalData()[r];
	return value;
    }

    public Matrix prod(double d){
	double [] newdata=diagonalData().clone();
	for(int c=0; c<newdata.length; c++)
	    newdata[c]*=d;
	return new DiagonalMatrix(newdata);
    }

    /**
     * A diagonal factor is handed to its leftProd so the result stays diagonal; otherwise row r of
     * b is multiplied by the r-th diagonal entry, so with diagonal [2, 3] the rows [1, 1] and [4,
     * 0] become [2, 2] and [12, 0].
     */
    public Matrix prod(Matrix b){
	Matrix prodMatrix=null;
	if(cols()!=b.rows())
	    throw new InternalException("dim");
	if(b instanceof DiagonalMatrix)
	    prodMatrix=b.leftProd(this);
	else{
	    double prod[][] = new double[rows()][];
	    int coldim=b.cols();
	    int r=0;
	    double [] diag=diagonalData();
	    for(double diagR : diag){
		double [] row=b.rowdata(r).clone();
		for(int c=0; c<coldim; c++)
		    row[c]*=diagR;
		prod[r++]=row;
	    }
	    prodMatrix=new Matrix(prod);
	}
	return prodMatrix;
    }

    public Matrix leftProd(DiagonalMatrix a){
	if(cols()!=a.rows())
	    throw new InternalException("dim");
	double [] prod=new double[rows()];
	double [] diag=diagonalData();
	double [] aDiag=a.diagonalData();
	int r=0;
	for(double elem : diag){
	    prod[r]=elem*aDiag[r];
	    r++;
	}
	return new DiagonalMatrix(prod);
    }
    
    /**
     * For a general a the product a times this is computed as (this times a transposed)
     * transposed, which holds because this matrix equals its own transpose.
     */
    public Matrix leftProd(Matrix a){
	Matrix leftProd=null;
	if(a instanceof DiagonalMatrix)
	    leftProd=leftProd((DiagonalMatrix) a);
	else
	    leftProd=prod(a.transpose()).transpose();
	return leftProd;
    }

    /**
     * When the row and column ranges coincide the block lies on the diagonal and is built as a
     * smaller diagonal matrix; any other range falls back to the general copy.
     */
    public Matrix subMatrix(int i0, int i1, int j0, int j1){
	Matrix retValue;
	if(i0==j0 && i1==j1)
	    retValue=new DiagonalMatrix(diagonal().subRange(i0, i1));
	else
	    retValue=super.subMatrix(i0, i1, j0, j1);
	return retValue;
    }

    /**
     * Returns amat transposed times this matrix times bmat, sized amat.cols() by bmat.cols(), with
     * d a copy of the diagonal.
     */
    public Matrix weightedProd(Matrix amat, Matrix bmat){
	double [][] prod=new double[amat.cols()][bmat.cols()];
	double [] d=diagonal().copy();
	int rows=rows();
	// Fast path: a single-block indicator with its 1 in row r at column index(r) turns the triple
	// sum into adding d[r] times row r of bmat into output row index(r); with d = [2, 3], index =
	// [0, 0] and bmat rows [1] and [4], prod[0][0] = 2·1 + 3·4 = 14.
	if( (amat instanceof BlockColumnIndicatorMatrix) && 
	    BlockColumnIndicatorMatrix.class.cast(amat).blockColumns()==1 &&
	    BlockColumnIndicatorMatrix.class.cast(amat).blockRows()==1 &&
	    BlockColumnIndicatorMatrix.class.cast(amat).block(0,0) instanceof ColumnIndicatorMatrix){
	    ColumnIndicatorMatrix indicatorBlock=(ColumnIndicatorMatrix) 
		BlockColumnIndicatorMatrix.class.cast(amat).block(0,0);
	    IVec index=indicatorBlock.index();
	    for(int r=0; r<rows; r++){
		int i=(int) index.elemObject(r);
		for(int j=0; j<bmat.cols(); j++)
		    prod[i][j]+=d[r]*bmat.elem(r, j);
	    }
	}
	else{
	    // General case computes prod[i][j] as the sum over r of a[r][i]·d[r]·b[r][j]; when amat
	    // and bmat are the same object its copy is reused for both.
	    double [][] a=amat.copy();
	    double [][] b= amat==bmat ? a : bmat.copy();
	    for(int i=0; i<amat.cols(); i++)
		for(int j=0; j<bmat.cols(); j++){
		    double sum=0.0;
		    for(int r=0; r<rows; r++)
			sum+=a[r][i]*d[r]*b[r][j];
		    prod[i][j]=sum;
		}
	}
	Matrix p=Matrix.create(prod);
	//keep the block structure of the product compatible with the blocks of the factors
	if(amat instanceof BlockMatrix)
	    p=BlockMatrix.compatibleWithProduct(p, (BlockMatrix) amat.t(), b_as_block(amat, bmat));
	return p;
    }

    /**
     * Supplies the right factor as a BlockMatrix, taking bmat as it is if it already has blocks
     * and otherwise splitting its rows to match the blocks of amat.t().
     */
    private BlockMatrix b_as_block(Matrix amat, Matrix bmat){
	BlockMatrix b_as_block=null;
	if(bmat instanceof BlockMatrix)
	    b_as_block=(BlockMatrix) bmat;
	else
	    b_as_block=((BlockMatrix) amat.t()).compatibleRows(bmat);
	return b_as_block;
    }
}
