package matrix;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import util.arrays.ComparableContents;
import util.contract.PreCondition;

/**
 * An immutable boolean vector; its array is copied in and copied out, so callers cannot change it.
 */
public class BVec implements ComparableContents, Serializable {
	public static final long serialVersionUID = 190308L;

	/**
	 * The contents of this vector.
	 */
	private final boolean[] data;
	
// CONSTRUCTORS
	
	/**
	 * Makes an empty boolean vector.
	 */
	protected BVec() {
		// Only for subclasses that override dim(), elem() and data(); the base methods would fail
		// on this null array.
		this.data = null;
	}

	/**
	 * Makes a boolean vector from a Java array.  Note that the elements in 
	 * the argument array are copied.
	 * 
	 * @param data a Java array of boolean elements.
	 */
	public BVec(boolean[] data) {
		PreCondition.notNull("arg",data);
		this.data = data.clone();
	}

	/**
	 * Returns a <code>Vec</code> derived from this vector with entries either 1. from
	 * true or 0. from false.
	 * @return a <code>Vec</code> derived from this vector.
	 */
	public Vec toVec() {
		// Example: {true,false,true} becomes {1.,0.,1.}.
		double[] data = new double[this.dim()];
		for ( int k=0 ; k<this.dim() ; k++ )
			data[k] = (this.elem(k)? 1:0);
		return Vec.create(data);
	}

// ACCESSORS
	
	/**
	 * @return the dimension (length) of this boolean vector
	 */
	public int dim() { return this.data.length; }

	/**
	 * @return this vector's contents as a Java array.
	 */
	public boolean[] data() {
		return this.data.clone();
	}

	/**
	 * @param k index
	 * @return the kth element of the vector
	 */
	public boolean elem(int k) {
		return this.data[k];
	}

	@Override
    public boolean equals(Object arg) {
		boolean equals = this==arg;
		if ( ! equals ) {
			// Exact class match, so a plain BVec never equals an AlwaysFalse of the same contents
			// through this method.
			if ( arg == null || arg.getClass() != this.getClass() )
				equals = false;
			else
				equals = this.equalContents(arg);
		}
		return equals;
    }
	

	/**
	 * A constant hash keeps equal vectors hashing alike whatever their contents, at the cost of
	 * all vectors sharing one bucket.
	 */
	@Override
    public int hashCode() {
		return 0;
    }

	/**
	 * Says whether the vector's elements always have a given value.
	 * 
	 * @param value a boolean
	 * @return true iff the vector's elements always equal <code>value</code>
	 */
	public boolean isAlways(boolean value) {
		// An empty vector is always both true and false.
		boolean equals = true;
		for ( int k=0 ; k<this.dim() ; k++ )
			equals &= this.elem(k)==value;
		return equals;
	}
	
	/**
	 * @see util.arrays.ComparableContents
	 */
	@Override
	public boolean equalContents(Object arg) {
		boolean equals = arg instanceof BVec;
		if ( equals ) {
			BVec argv = (BVec)arg;
			// When either vector has no array, as with AlwaysFalse, compare through dim() and
			// elem() instead of raw arrays.
			if ( this.data!=null && argv.data!=null )
				equals = Arrays.equals(this.data,argv.data);
			else {
				equals &= this.dim()==argv.dim();
				for ( int k=0 ; k<this.dim() ; k++ ) {
					equals &= this.elem(k)==argv.elem(k);
				}
			}
		}
		return equals;
	}
	
	
	

// VEC ZERO
	
	private static class AlwaysFalse extends BVec {
		/**
		 * Holds only a length; no array is stored, so a huge all-false vector costs no memory.
		 */
		private final int dim;
		public AlwaysFalse(){
			this(0);
		}
		public AlwaysFalse(int dim) {
			if ( dim<0 )
				throw new IllegalArgumentException("dim<0");
			this.dim = dim;
		}
		@Override
		public boolean elem(int k) { return false; }
		@Override
		public int dim() { return this.dim; }
		@Override
		public boolean[] data() { return new boolean[this.dim]; }
		@Override
		public boolean isAlways(boolean value) {
			return ! value;
		}
		@Override
		public boolean equals(Object arg) {
			return super.equals(arg);
		}
		@Override
		public int hashCode() {
			return 0;
		}
	}

	/**
	 * Makes a boolean vector of given dimension whose values are all false.
	 * 
	 * @param dim size of the vector
	 * @return an immutable boolean vector of given dimension
	 */
	public static BVec falsity(int dim) {
		return new AlwaysFalse(dim);
	}
	
	/**
	 * Says whether a given vector is <code>falsity(dim)</code> for some dimension.
	 * 
	 * @param vec a boolean vector
	 * @return true iff <code>vec</code> was made by <code>falsity</code>
	 */
	public static boolean isFalsity(BVec vec) {
		return vec instanceof AlwaysFalse;
	}

	/**
	 * Makes a subvector restricted to a given list of indices.
	 * @param obs list of indices through which to restrict this vector
	 * @return a boolean vector consisting of the specified indices of this vector
	 */
	public BVec sub(List<Integer> obs) {
		// Indices may repeat or be out of order; an index outside [0,dim()) throws.
		boolean[] data = new boolean[obs.size()];
		int k = 0;
		for ( int elem : obs )
			data[k++] = this.elem(elem);
		return new BVec(data);
	}

	
	/**
	 * @param another another boolean vector
	 * @return the elementwise and of this vector with another of the same dimension
	 */
	public BVec and(BVec another) {
		if ( this.dim()!=another.dim() )
			throw new IllegalArgumentException("Dimensions");
		// data() returns a copy, so the and is done in place on that copy without touching this
		// vector.
		boolean[] data = this.data();
		for ( int k=0 ; k<this.dim() ; k++ )
			data[k] &= another.elem(k);
		return new BVec(data);
	}

	
}
