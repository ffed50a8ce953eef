package matrix;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import util.collections.IdKey;
import util.exceptions.InternalException;
import util.name.MutableName;
import util.name.NameListener;
import util.name.Named;

/**
 * A statistical abstract vector.
 * 
 * It is based on <code>Number</code>.  No null elements are allowed: use <code>Missing.missing()</code> instead.
 */

abstract public class BaseVec<T extends Number> implements Named, VectorIF, Serializable {
	/**
	 * The vector's real or statistical name
	 */
	private final MutableName name;
	/**
	 * An identification key to make searching faster.
	 */
	private final IdKey id;

	/**
	 * Constructs a null vector.
	 */
	public BaseVec() {
		this.name = new MutableName();
		this.id = IdKey.create();
	}

	/**
	 * Constructs a vector of given name.
	 * 
	 * @param name a <code>String</code> naming the vector 
	 */
	public BaseVec(String name) {
		this.name = new MutableName(name);
		this.id = IdKey.create();
	}

	/**
	 * Constructs a vector with a given descriptive name
	 * 
	 * @param name a descriptive name for the vector
	 */
	public BaseVec(MutableName name) {
		// Copies only the text of the name, so later renaming either vector does not affect the
		// other.
		this.name = new MutableName(name.toString());
		this.id = IdKey.create();
	}
	

	/**
	 * Constructs a vector with the name of another.
	 * 
	 * @param arg another vector
	 */
	public BaseVec(BaseVec arg) {
		this(arg.name);
	}

	/**
	 * Constructs a numerical vector from any source of numbers, such as a <code>Vec</code> or <code>IVec</code>.
	 * This vector has the same name as the <code>source</code>
	 * @param source
	 */
	public BaseVec(NumberSource source) {
		this(source.nameString());
	}
	
	/**
	 * @return the vector's dimension
	 */
	abstract public int dim();

	/**
	 * Gets an element of this vector.
	 * 
	 * @param k an integer in <code>[0,dim()-1]</code>
	 * @return the kth element of this vector
	 */
	abstract public double elem(int k);

	/**
	 * Returns the element of index k.
	 * 
	 * @param k integer in <code>[0,dim())</code>
	 * @return the element of index k as a <code>T</code> object
	 */
	abstract public T elemObject(int k);
	
	/**
	 * @see matrix.VectorIF#type()
	 */
	abstract public Class<? extends Number> type();

	/**
	 * Empties the vector.
	 */
	abstract public void clear();
	
	/**
	 * Says whether this vector is numerical, i.e. does not hold string values.
	 */
	public boolean isNumerical() { return ! StringValue.class.isAssignableFrom(this.type()); }

	/**
	 * @see java.lang.Iterable#iterator()
	 */
	@Override
	public Iterator<Number> iterator() {
		return new NumberIterator();
	}

	public Iterator<String> stringIterator() {
		return new StringIterator();
	}

	/**
	 * @return the sum of the elements of this vector
	 */
	public Number sum() {
		double sum = 0.;
		Iterator<Number> iterator = iterator();
		while ( iterator.hasNext() )
			sum += iterator.next().doubleValue();
		return sum;
	}

	/**
	 * Returns all the distinct values in the vector.
	 */
	public Set<T> distinct() {
		HashSet<T> set = new HashSet<T>();
		for ( int k=0 ; k<this.dim() ; k++ )
			set.add(this.elemObject(k));
		return set;
	}

	// NAME
	
	/**
	 * Sets the name of this vector.
	 * 
	 * @param newName a new name for the vector
	 */
	final public void setName(String newName) {
		this.name.set(newName);
	}
	final public void setName(MutableName newName) {
		this.name.set(newName);
	}
	
	/**
	 * @see util.name.Named#nameString()
	 */
	public String nameString() { return this.name.toShortString(); }

	/**
	 * @see util.collections.KeyedObject#key()
	 */
	public IdKey key() { return this.id; }

	// TO VEC AND IVEC

	/**
	 * Makes this vector into a <code>Vec</code> with the same name.
	 * 
	 * 
	 * @return a <code>Vec</code> containing the elements in this vector.
	 */
	public Vec toVec() { return this.toVec(Vec.class); }
	
	/**
	 * Only Vec and IVec are accepted; any other class throws InternalException.
	 */
	@SuppressWarnings("unchecked")
	public <S extends BaseVec> S toVec(Class<S> type) {
		S vec = null;
		if ( type==Vec.class ) {
			double[] v = new double[this.dim()];
			for ( int k=0 ; k<this.dim() ; k++ )
				v[k] = this.elemObject(k).doubleValue();
			vec = (S)(type.cast(Vec.create(this,v)));
		} else if ( type==IVec.class ) {
			int[] v = new int[this.dim()];
			for ( int k=0 ; k<this.dim() ; k++ )
				v[k] = this.elemObject(k).intValue();
			vec = (S)(type.cast(IVec.create(this,v)));
		}
		else
			throw new InternalException("type "+type+" not allowed");
		// Overwrites the name with the full name string, even though the create call already took
		// this vector.
		vec.setName(this.name.toString());
		return vec;
	}
	
	@SuppressWarnings("unchecked")
	public BaseVec toVecWithType() {
		Class<? extends BaseVec> type = null;
		// Byte, Short and Integer vectors become IVec; every other type, including Long, becomes
		// Vec.
		if ( this.type().equals(Byte.class) || this.type().equals(Short.class) || this.type().equals(Integer.class) ) {
			type = IVec.class;
		}
		else {
			type = Vec.class;
		}
		return this.toVec(type);
	}
	
	/**
	 * Makes a standard <code>List</code> from this vector.
	 * 
	 * @return a java <code>List</code> made from the elements of this vector
	 */
	public List<T> toList() {
		List<T> list = new ArrayList<>();
		for ( int k=0 ; k<this.dim() ; k++ )
			list.add(this.elemObject(k));
		return list;
	}
	
	// OTHER OPERATIONS
	
	/**
	 * Returns a boolean vector intended to represent the elements of this vector that are <code>Missing</code>.
	 * 
	 * @return a <code>BVec</code> vector that has true wherever this vector's elements are <code>Missing</code>.
	 */
	public synchronized BVec missing() {
		boolean[] miss = new boolean[this.dim()];
		for ( int k=0 ; k<this.dim() ; k++ )
			miss[k] = Missing.class.isInstance(this.elemObject(k));
		return new BVec(miss);
	}
	
	/**
	 * Says whether it is possible that this vector is the result of the call <code>Vec.constant(dim,value)</code>.
	 */
	public boolean isConstant() {
		// Compares by reference, so equal values in separate objects count as different; throws on
		// an empty vector.
		Object first = this.elemObject(0);
		boolean constant = true;
		for ( int k=1 ; k<this.dim() ; k++ )
			if ( this.elemObject(k) != first ) {
				constant = false;
				break;
			}
		return constant;
	}

	/**
	 * Returns the arithmetic mean of this vector.
	 * 
	 * @return a double equal to the sum over the current dimension of the vector divided by the vector's dimension
	 */
	public double mean() {
		// An empty vector gives 0./0, which is NaN.
		return this.sum().doubleValue() / this.dim();
	}
	
	/**
	 * The minimum of the elements.
	 * 
	 * @return the minimum of the elements of this vector
	 */
	public double min() {
		// Throws on an empty vector, since there is no element 0.
		double min = this.elem(0);
		for ( int k=1 ; k<this.dim() ; k++ )
			min = Math.min(min,this.elem(k));
		return min;
	}

	/**
	 * The maximum of the elements.
	 * 
	 * @return the maximum of the elements of this vector
	 */
	public double max() {
		double max = this.elem(0);
		for ( int k=1 ; k<this.dim() ; k++ )
			max = Math.max(max,this.elem(k));
		return max;
	}
	
	/**
	 * Computes the correlation coefficient between two <code>Vec</code>s.
	 * 
	 * @param vec another <code>Vec</code> of the same dimension
	 * @return the correlation coefficient between these two vectors.
	 */
	public double corr(BaseVec vec) {
		// Returns 0. when either vector has no variance, instead of dividing by zero.
		double varprod = Math.sqrt(this.var()*vec.var());
		if ( varprod==0. )
			return 0.;
		else return this.cov(vec)/varprod;
	}

	/**
	 * Computes the covariance between two <code>Vec</code>s.
	 * 
	 * @param vec another <code>Vec</code> of the same dimension
	 * @return the covariance between these two vectors.
	 */
	public double cov(BaseVec vec) {
		double mean1 = this.mean();
		double mean2 = vec.mean();
		double cov = 0.;
		for ( int k=0 ; k<this.dim() ; k++ ) {
			cov += (this.elem(k)-mean1) * (vec.elem(k)-mean2);
		}
		// Divides by n-1 but by 1 when there is one element, so a single value gives covariance 0.
		// instead of NaN.
		double dn = this.dim()==1 ? 1. : this.dim()-1.;
		return cov/dn;
	}

	/**
	 * @return the (unbiased) variance of this vector: the sum of the squared errors from the mean divided by the vector's dimension minus 1
	 */
	public double var()  {
		double mean = this.mean();
		double sum = 0.;
		for ( int k=0 ; k<this.dim() ; k++ ) {
			double diff = this.elem(k) - mean;
			sum += diff * diff;
		}
		// Example: {1.,3.} has mean 2., squared errors 1.+1.=2., divided by 1 gives 2.
		double dn = this.dim()==1 ? 1. : this.dim()-1.;
		return sum/dn;
	}

	// NAME LISTENERS
	
	/**
	 * @see util.name.Named#name()
	 */
	public MutableName name() { return this.name; }
	
	/**
	 * @see util.name.Named#addNameListener(util.name.NameListener)
	 */
	public void addNameListener(NameListener listener) { this.name.add(listener); }
	
	/**
	 * @see util.name.Named#removeNameListener(util.name.NameListener)
	 */
	public void removeNameListener(NameListener listener) { this.name.remove(listener); }

	// UTILITY
	
	/**
	 * Does elementwise incrementation of an array
	 * 
	 * @param array array to increment by this vector times a double constant
	 * @param b double constant to multiply this vector by
	 */
	public void incrementArrayByProduct(double[] array,double b) {
		// The array must hold at least dim() entries; extra entries are left as they are.
		for ( int k=0 ; k<this.dim() ; k++ )
			array[k] += b* this.elem(k);
	}
	
	private class NumberIterator implements Iterator<Number> {
		/**
		 * The position only moves forward through getAndIncrement, one element per next().
		 */
		private final AtomicInteger next;
		
		NumberIterator() {
			this.next = new AtomicInteger(0);
		}
		
		/**
		 * @see java.util.Iterator#remove()
		 */
		@Override
		public void remove() { throw new UnsupportedOperationException(); }

		/**
		 * @see java.util.Iterator#next()
		 */
		@Override
		public Number next() {
			if ( ! this.hasNext() ) throw new NoSuchElementException();
			return BaseVec.this.elemObject(this.next.getAndIncrement());
		}

		/**
		 * @see java.util.Iterator#hasNext()
		 */
		@Override
		public boolean hasNext() {
			return this.next.get()<BaseVec.this.dim();
		}
		
	}

	/**
	 * Turns each element into a string with its own toString().
	 */
	private class StringIterator implements Iterator<String> {
		private final NumberIterator delegate;

		public StringIterator() {
			this.delegate = new NumberIterator();
		}
		
		@Override
		public boolean hasNext() {
			return this.delegate.hasNext();
		}

		@Override
		public String next() {
			return this.delegate.next().toString();
		}

		@Override
		public void remove() {
			this.delegate.remove();
		}
		
	}
}
