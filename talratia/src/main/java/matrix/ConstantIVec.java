/*
 * Represents an integer vector whose elements all hold one value, storing only the count and that
 * value (also kept as a double and an Integer so element reads need no conversion). Operations
 * that keep every element equal, such as shifting, subsetting, sorting or weighting by another
 * constant vector, return new constant vectors under the same name rather than building arrays.
 */
package matrix;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.lists.ConstantList;

/**
 * An integer vector that consists only with a single repeating value.
 */
public class ConstantIVec extends IVec {
    /**
     * Dimension
     */
    private final int dim;
    /**
     * The constant value of this IVec.
     */
    private final int value;
    /**
     * The constant value of this IVec, as a double.
     */
    private final double dValue;
    /**
     * The constant value of this IVec, as an Integer.
     */
    private final Integer iValue;
    /**
     * 
     * @param name just the name.
     * @param dim => Number of elements.
     * @param value => Constant value.
     */
    public ConstantIVec(String name, int dim, double value) {
        super();
        // Rejects a negative size and any value with a fractional part, e.g. 2.5 fails because its
        // floor is 2, while -3.0 passes.
        if ((dim < 0) || (Math.floor(value) != value))
            throw new IllegalArgumentException("Arguments: " + dim + "," + value);
        setName(name);
        this.value = (int) (Math.floor(value));
        this.dValue = this.value;
        this.iValue = this.value;
        this.dim = dim;
    }
    /**
     * 
     * @param dim => Number of elements.
     * @param value => Constant value.
     */
    public ConstantIVec(int dim, double value) {
        // The default name is "1" for a value of 1; otherwise, e.g., dim 3 and value 4 give
        // "Constant(3,4)".
        this(( value == 1 ? "1" : "Constant(" + dim + 
                "," + (int) (value) + ")"), dim, value);
    }   
    @Override public double elem(int k) { 
        if (k >= this.dim()) throw new IndexOutOfBoundsException("dim=" + dim() + " k=" + k);
        return dValue; 
    }
    @Override public Integer elemObject(int k) { 
    	return iValue; }
    @Override public int dim() { return dim; }
    @Override public int [] data() {
        int [] data = new int[dim()]; Arrays.fill(data, value); return data; 
    }
    @Override public String toString() { return "Constant "; }
    @Override public List<Integer> asList() { 
        return new ConstantList<>(value, dim()); 
    }
    @Override public double min() { return value; }
    @Override public double max() { return value; }
    /**
     * For dim 3 and value 4 the sum is 12; an empty vector sums to 0.
     */
    @Override public Integer sum() { 
        Integer sum = 0; 
        if (dim() == 0) sum = 0;
        else sum = dim() * iValue;
        return sum;
    }
    @Override public boolean contains(int val) { 
        boolean contains = false;
        if (dim() == 0) contains = false; else contains = (val == value);
        return contains;
    }
    /**
     * Two constant vectors of size zero are equal whatever their values, since an empty vector has
     * no elements to compare.
     */
    @Override public boolean equals(Object arg) {
        boolean equals = (this == arg);
        if (!equals) {
            if ((arg == null) || (arg.getClass() != this.getClass())) equals = false;
            else {
                ConstantIVec argv = (ConstantIVec) arg;
                equals = argv.dim() == this.dim();
                if (this.dim() > 0)
                    equals &= argv.value == this.value;
            }
        }
        return equals;
    }
    @Override public int hashCode() { return 31 * dim() + value; }
    @Override public IVec minus(int val) { return new ConstantIVec(nameString(), dim(), value-val); }
    @Override public IVec plus(int val) { return new ConstantIVec(nameString(), dim(), value+val); }
    /**
     * All elements are equal, so any ordering leaves the vector unchanged.
     */
    @Override public IVec sortBy(BaseVec sorter) { return this; }
    @Override public Map<Integer, Integer> frequencies() { 
        Map<Integer, Integer> map = new HashMap<>(); if (dim() > 0) map.put(value, dim());
        return map; 
    }
    /**
     * Only the subset's size matters, because every picked element has the same value.
     */
    @Override public IVec sub(List<Integer> subset) { return new ConstantIVec(nameString(), subset.size(), value); }
    @Override public IVec weightedBy(IVec w) {
        if (dim() != w.dim()) throw new IllegalArgumentException("Dimension");
        IVec prod = null;
        // Two constants stay constant: value 2 weighted by a constant 3 gives a constant 6, named
        // with both names joined by '*'; otherwise each element of w is scaled by this value.
        if (w instanceof ConstantIVec) 
            prod = new ConstantIVec(nameString() + "*" + w.nameString(), dim(), value * w.elemObject(0));
        else prod = w.prod(value);
        return prod;
    }
    @Override public Vec toVec() { return new ConstantVec(dim(), value); }
    @Override public BVec missing() { return BVec.falsity(this.dim()); }
}
