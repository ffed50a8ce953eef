/*
 * Holds a vector change as a list of scalar changes: absolute() and relative() give the largest
 * change among non-ignored elements, update() shifts a new vector into the elements, and append()
 * builds a new vector over the same element objects. Most methods lock this; elements may be
 * shared with appended vectors and clones.
 */
package talratia.algorithms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import matrix.Vec;

import util.concurrent.GuardedBy;
import util.contract.PostCondition;
import util.contract.PreCondition;
import util.strings.ListSentence;

/**
 * Stores the change for scalars and vectors. Two values are stored: the old and the
 * new one.
 */
public class ChangeVec implements Changeable<Vec>, Cloneable {
	
	@GuardedBy("this")	
	private List<Changeable<Double>> elements = new ArrayList<>();
	
	/**
	 * Used by nameString() only while the list is empty; setName() does not change it.
	 */
	private final String name;
	
	public ChangeVec(String name) {
		this.name = name;
	}

	public ChangeVec(String name, Vec old, Vec newValue) {
		this(Collections.nCopies(old.dim(), name), old, newValue);
	}

	public ChangeVec(List<String> names, Vec old, Vec newValue) {
		this("Changes");
		PreCondition.notNull("arg", names, old, newValue);
		// Names, old and new values must all have the same length; each index becomes one
		// ChangeScalar.
		PreCondition.checkR(names.size() == old.dim(), "dimension of name list " + names.size() + " old.dim=" + old.dim());
		PreCondition.checkR(old.dim() == newValue.dim(), "vec dimensions");
		for(int k = 0; k < old.dim(); k++) {
			elements.add(ChangeFactory.create(names.get(k), old.elem(k), newValue.elem(k)));
		}
		PostCondition.checkR(elements.size() == old.dim(), "Dimension");
	}

	public ChangeVec(Changeable<Double> change) {
		this("Changes");
		elements.add(change);
	}

	/**
	 * Sets all changes as ignored: the norm will be 0.
	 */
	public synchronized void ignore() {
		// Ignored elements are skipped by absolute() and relative(), so after this both return 0.
		for(Changeable<Double> elem: elements) {
			elem.ignore();
		}
	}

	/**
	 * Removes all elements.
	 */
	public synchronized void clear() {
		// Unlike ChangeScalar.clear(), which only marks the change ignored, this empties the list
		// so dim() becomes 0.
		elements.clear();
		PostCondition.checkR(elements.isEmpty(), "not cleared");
	}
	
	/**
	 * Resets all the elements to a state where they are not ignored.
	 */
	public synchronized void use() {
		for(Changeable<Double> elem: elements) {
			elem.use();
		}
	}


	/**
	 * Number of elements.
	 */
	public synchronized int dim() {
		return elements.size();
	}

	/**
	 * The maximum of the absolute changes.
	 */
	public synchronized double absolute() { 
		// Starts at 0, so an empty or fully ignored vector gives 0; elements changing by 0.1 and
		// 0.3 give 0.3.
		double max = 0;
		for(Changeable<Double> elem: elements) {
			if(!elem.isIgnored()) {
				max = Math.max(max, elem.absolute());
			}
		}
		return max;
	}

	/**
	 * The maximum of the relative changes.
	 */
	public synchronized double relative() {
		double max = 0;
		for(Changeable<Double> elem: elements) {
			if(!elem.isIgnored()) {
				max = Math.max(max, elem.relative());
			}
		}
		return max;
	}
		
	public Vec old() {
		// Copies each element's old value into a new Vec; current() does the same with current
		// values.
		double[] old = new double[dim()];
		for(int k = 0; k < dim(); k++) {
			old[k] = elem(k).old();
		}
		return Vec.create(old);
	}
	
	public Vec current() {
		double[] curr = new double[dim()];
		for(int k = 0; k < dim(); k++) {
			curr[k] = elem(k).current();
		}
		return Vec.create(curr);
	}
	
	/**
	 * Percent changes.
	 */
	public double rpc() {
		return relative();
	}
				
	/**
	 * Updates each element with the corresponding value of the vector.
	 */
	public synchronized void update(Vec value) {
		// Checked before any element changes, so a wrong dimension leaves every element untouched.
		if(value.dim() != dim()) { 
			throw new IllegalArgumentException("Dimensions: arg.dim=" + value.dim() + " this.dim=" + dim());
		}
		int k = 0;
		for(Changeable<Double> elem: elements) {
			// Each element's current value becomes its old one: old 1, current 2, update with 3
			// gives old 2, current 3.
			elem.update(value.elem(k++));
		}
	}

	/* (non-Javadoc)
	 * @see talratia.algorithms.Changeable#append(talratia.algorithms.Changeable)
	 */
	public synchronized Changeable<Vec> append(Changeable<?> c2) {
		// The result gets its own list holding the same element objects, so changes through either
		// vector show in both; the checks compare by identity.
		ChangeVec change = new ChangeVec("Changes");
		if(this.dim() > 0) {
			change.elements.addAll(elements);
		}
		for(int k = 0; k < c2.dim(); k++) {
			change.elements.add(c2.elem(k));
		}
		PostCondition.checkR(change.dim() == this.dim() + c2.dim(), "dimension");
		int ind = 0;		
		for(int k = 0; k < dim(); k++) {
			PostCondition.checkR(change.elem(ind++) == elem(k), "appendation1"); 
		}
		for(int k = 0; k < c2.dim(); k++) {
			PostCondition.checkR(change.elem(ind++) == c2.elem(k), "appendation2");
		}
		return change;
	}
	
	public boolean equals(Object arg) {
		boolean equals = this == arg;
		if(!equals) {
			if(arg != null && arg.getClass() == getClass()) {
				ChangeVec argv = (ChangeVec)arg;
				int k = 0;
				// Equal when the dimensions match and each element pair is equal; for ChangeScalar
				// elements that means old and current values within 1e-6.
				equals = argv.dim() == dim();
				if(equals) {
					synchronized(this) {
						for(Changeable<Double> elem: argv.elements) {
							equals &= elem.equals(elem(k++));
						}
					}
				}
			} else {
				equals = false;
			}
		}
		return equals;
	}
	
	public int hashCode() {
		// A constant hash keeps equal vectors, which are compared with a tolerance, on the same
		// hash value.
		return 0;
	}
	
	public synchronized String toString() {
		return (new ListSentence<Changeable<Double>>(elements)).by("toString").comma(" ").toString();
	}
	
	public synchronized String nameString() {
		String s;
		if(elements.isEmpty()) {
			s = name;
		} else {
			s = new ListSentence<Changeable<Double>>(elements).by("nameString").comma(" ").toString();
		}
		return s;
	}
	
	public synchronized Changeable<Double> elem(int index) {
		return elements.get(index);
	}

	/* (non-Javadoc)
	 * @see talratia.algorithms.Changeable#isIgnored()
	 */
	public synchronized boolean isIgnored() {
		// Starts true, so an empty vector counts as ignored; one used element makes the whole
		// vector not ignored.
		boolean ignore = true;
		for(Changeable<Double> elem: elements) {
			ignore &= elem.isIgnored();
		}
		return ignore;
	}

	/* (non-Javadoc)
	 * @see talratia.algorithms.Changeable#setName(java.lang.String)
	 */
	public synchronized void setName(String string) {
		for(Changeable<Double> elem: elements) {
			elem.setName(string);
		}
	}

	
	public synchronized void add(Changeable c2) {
		elements.add(c2);
	}

	/* (non-Javadoc)
	 * @see talratia.algorithms.Changeable#clone()
	 */
	@SuppressWarnings("unchecked")
	public Changeable<Double> clone() throws CloneNotSupportedException {
		// Shallow copy: the clone gets its own element list holding the same elements.
		ChangeVec copy = (ChangeVec) super.clone();
		synchronized(this) {
			copy.elements = new ArrayList<>(elements);
		}
		return (Changeable<Double>) (Object) copy;
	}

}
