package util.comparators;

import java.io.Serializable;
import java.util.Comparator;

/**
 * A default implementation of a comparator. Compares the string representation using 
 * the compareTo method for strings if T does not extend the Comparable interface.
 * Else, it uses the compareTo method from Comparable.
 * 
 */
public class DefaultComparator<T> implements Comparator<T>, Serializable {

	/**
	 * The type argument is not used.
	 */
	public DefaultComparator(Class<? extends T> type) {
	}
	
	@Override
	public int compare(T o1, T o2) {
		int cmp = 0;
		// Assumes both elements are mutually comparable; a Comparable o1 with a non-comparable o2
		// may throw ClassCastException. Nulls throw NullPointerException.
		if (Comparable.class.isInstance(o1)) {
			cmp = Comparable.class.cast(o1).compareTo(o2);
		}
		else {
			cmp = o1.toString().compareTo(o2.toString());
		}
		return cmp;
	}

}
