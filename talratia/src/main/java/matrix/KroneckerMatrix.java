/*
 * Represents the Kronecker product of a and b without expanding it, reading each element as the
 * product of one element from each factor.
 */
package matrix;

public class KroneckerMatrix extends Matrix{
    private final Matrix a;
    private final Matrix b;

    public KroneckerMatrix(Matrix a, Matrix b){
	super(a.rows()*b.rows(), a.cols()*b.cols());
	this.a=a;
	this.b=b;
    }

    public Matrix transpose(){
	return new KroneckerMatrix(a.t(), b.t());
    }

    public boolean isDiagonal(){
	return false;
    }

    /**
     * Block index and offset come from dividing by b's size: with b of 2 by 3, position (5, 4)
     * reads a(2, 1)·b(1, 1).
     */
    public double elem(int r, int c){
	int ar=r/b.rows();
	int br=r%b.rows();
	int ac=c/b.cols();
	int bc=c%b.cols();
	return a.elem(ar, ac)*b.elem(br, bc);
    }

    /**
     * Relies on the inverse of a Kronecker product being the product of the inverses; a
     * SingularException from either factor passes through.
     */
    public Matrix inv() throws SingularException{
	return new KroneckerMatrix(a.inv(), b.inv());
    }

    public boolean equals(Object arg){
	return super.equals(arg);
    }

    public int hashCode(){
	return 0;
    }
}
