package util.comparators;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import util.exceptions.InternalException;

/**
 * Compares two elements T based on their position in a list. Elements not in the list
 * are at the end of the comparison and ordered within themselves.
 * 
 */
public class ComparatorForList<T> implements Comparator<T>, Serializable {
	private final List<T> list;
	private final int maxind;
	
	/**
	 * @param list a list of elements to create a comparator on
	 */
	public ComparatorForList(final List<T> list) {
		if (list==null) {
			maxind=0;
			this.list = new ArrayList<T>();
		} else {
			// Absent elements map to size+1, beyond every real index, so they sort after all
			// listed elements.
			maxind = list.size()+1;
			this.list = Collections.unmodifiableList(new ArrayList<T>(list));
		}
	}
	
	/**
	 * Compares two elements.
	 * If one element is not in the list, it is considered greater than
	 * the other element (which may or may not be present in the list).
	 * If both are not in the list, they are compared using string
	 * comparison {@code arg0.toString().compareTo(arg1.toString())}.
	 * Both {@code arg0} and {@code arg1} must not be {@code null}.
	 * <p/>
	 * The comparator does not implement {@code equals} so, as with all 
	 * implementations of the Comparator interface, take care if 
	 * using such comparator with SortedSet (use Collections.sort
	 * instead of equality testing in sorted set).
	 * {@inheritDoc}
	 */
	@Override
	public int compare(final T arg0, final T arg1) {
		if (arg0==null || arg1==null) {
			throw new InternalException("null");
		}
		int result = 0;
		// list is never null after construction; a null list gives an empty copy, so every element
		// then sorts by string.
		if (list==null) {
			result = stringCompare(arg0,arg1);
			return result;
		}
		int ind0 = list.indexOf(arg0);
		int ind1 = list.indexOf(arg1);
		// Both absent: ordered by toString. One absent: it sorts after the present one. Duplicates
		// compare at their first index.
		if (ind0==-1 && ind1==-1) {
			result = stringCompare(arg0,arg1);
			return result;
		}
		result = indexCompare(ind0,ind1);
		return result;
	}
	
	private int indexCompare(int ind0, int ind1) {
		int result;
		if (ind0==-1) {
			ind0=maxind;
		}
		if (ind1==-1) {
			ind1=maxind;
		}
		result = (ind0<ind1 ? -1 : (ind0==ind1 ? 0 : 1));
		return result;
	}
	
	private final int stringCompare(final T arg0, final T arg1) {
		final int result = arg0.toString().compareTo(arg1.toString());
		return (result < 0 ? -1 : (result == 0 ? 0 : 1));
	}
	
}
