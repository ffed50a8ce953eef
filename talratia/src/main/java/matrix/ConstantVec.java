/*
 * Represents a vector whose elements all share one double value, kept under this object's monitor
 * so the protected setter changes every element at once; products with another vector build a full
 * Matrix.
 */
package matrix;

import java.util.List;

import util.concurrent.GuardedBy;
import util.exceptions.InternalException;

/**
 * A vector where all the elements have a constant value.
 */
public class ConstantVec extends Vec {
    /**
     * The value of this vector.
     */
    @GuardedBy("this") private double value; 
    /**
     * 
     * @param dim => Number of elements.
     * @param value => Constant value.
     */
    public ConstantVec(int dim, double value) { super(dim); this.value = value; }
    /**
     * @return Constant value.
     */
    public synchronized double value() { return this.value; }
    protected synchronized void setValue(double newValue) { 
    	this.value = newValue;
    }
    @Override public synchronized double elem(int index) { return value; }
    @Override public Vec t() {
        ConstantVec t = new ConstantVec(dim(), value());
        // The new vector starts in the default orientation; rotating it when that matches this one
        // makes the result point the other way.
        if (t.isHorizontal() == this.isHorizontal()) t.rotate();
        return t;
    }
    @Override public boolean equals(Object arg) { return super.equals(arg); }
    @Override public int hashCode() { return 0; }
    @Override public String toString() { 
        return "[" + value() + " (dim=" + this.dim() + ")]"; 
    }
    @Override public Double sum() { return dim() * value(); }
    public Vec weightedBy(Vec wv) { return wv.prod(value()); }
    @Override public BVec missing() { return BVec.falsity(this.dim()); }
    @Override public double min() { return value(); }
    @Override public double max() { return value(); }
    @Override public Vec prod(double d) {
        Vec p = new ConstantVec(this.dim(), value() * d);
        if (p.isHorizontal() != this.isHorizontal())  p.rotate();
        return p;
    }
    @Override public Matrix prod(Vec vec) {
        Matrix prod = null;
        // A single element acts as a scalar that scales the other vector.
        if (dim() == 1) prod = new Matrix(vec).prod(value());
        else {
            if (cols() != vec.rows()) throw new InternalException("dimensions");
            double [][] p = new double[rows()][vec.cols()];
            // A row times a column is the inner product, which for a constant row is value times
            // the column's sum, e.g. 2 times [1,2,3] gives 12.
            if ((rows() == 1) && (vec.cols() == 1)) 
                p[0][0] = vec.sum() * value(); 
            else
                for (int c = 0; c < vec.cols(); ++c) {
                    // Otherwise this is a column and vec one row, so column c is value times
                    // element c; three 2s times [1,4] gives rows of [2,8].
                    double vecElem = vec.elem(c);
                    for (int r = 0; r < rows(); ++r) 
                        p[r][c] = value() * vecElem;
                }
            prod = new Matrix(p);
        }
        return prod;
    }
    @Override public Vec sub(List<Integer> elements) { return new ConstantVec(elements.size(), value()); }
    @Override public ConstantVec sorted() { return this; }
    @Override public ConstantVec dividedBy(double div) { return new ConstantVec(dim(), value() / div); }
    @Override public double percentagePoint(double percent) { return value(); }
    @Override public Vec toVec() { return this; }
    @Override public synchronized boolean isInteger() { 
        // Counts a value as whole if it lies within one ulp of its floor.
        return Math.abs(Math.floor(value) - value) <= Math.ulp(value);
    }
}
