/*
 * Abstract base for the value sets used by class definitions; sets are ordered by their minimum
 * value. overlaps(ValueSet) picks the typed overload from the argument's runtime class, and
 * overlapping uses it to test a whole collection pairwise, as Union's constructor requires.
 * Default handling of a Union argument lives here: a set is a subset of a Union when one member
 * holds it, and it overlaps a Union when any member overlaps it.
 */
package talratia.classes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import matrix.StringValued;

@SuppressWarnings("serial")
public abstract class ValueSet implements Comparable<ValueSet>, Serializable, SetIF {

	@Override
	public abstract boolean equals(Object arg);

	@Override
	public abstract Number min();

	@Override
	public abstract boolean contains(ValueSet obj);

	@Override
	public abstract boolean containsNumber(Number number);

	@Override
	public abstract boolean containsNumber(double number);

	/**
	 * An empty Union gives false, and the set must fit inside a single member, not spread across
	 * several.
	 */
	@Override
	public boolean isSubsetOf(Union set) {
		Iterator<? extends ValueSet> iterator = set.iterator();
		boolean contained = false;
		while (iterator.hasNext() && !contained)
			contained |= iterator.next().contains(this);
		return contained;
	}

	/**
	 * Copies the collection into a list for index access and tests each pair i<j once, returning
	 * at the first overlap. Fewer than two elements give false.
	 */
	public static boolean overlapping(Collection<ValueSet> arg) {
		List<ValueSet> list = new ArrayList<ValueSet>();
		list.addAll(arg);
		boolean overlap = false;
		for (int i = 0; i < list.size(); i++)
			for (int j = i + 1; j < list.size(); j++)
				if (list.get(i).overlaps(list.get(j))) {
					overlap = true;
					return overlap;
				}
		return overlap;
	}

	public boolean overlaps(ValueSet set) {
		boolean overlap;
		// Any class other than the three known ones counts as not overlapping.
		if (set instanceof Union)
			overlap = overlaps((Union) set);
		else if (set instanceof RangeSet)
			overlap = overlaps((RangeSet) set);
		else if (set instanceof OneElement)
			overlap = overlaps((OneElement) set);
		else
			overlap = false;
		return overlap;
	}

	@Override
	public boolean overlaps(Union set) {
		Iterator<? extends ValueSet> iterator = set.iterator();
		boolean overlap = false;
		while (iterator.hasNext() && !overlap)
			overlap |= iterator.next().overlaps(this);
		return overlap;
	}

	/**
	 * Compares minima, as text when this set's minimum is StringValued and as doubles otherwise. A
	 * null argument or a null minimum becomes NaN, which Double.compareTo places above every
	 * number, so such an o sorts after this set. Minima 2 and 5 give -1.
	 */
	@Override
	public int compareTo(ValueSet o) {
		if (min() instanceof StringValued) {
			StringValued min = (StringValued) min();
			return min.compareTo(o.min());
		} else {
			Double min, omin;
			min = min().doubleValue();
			omin = (o == null || o.min() == null) ? Double.NaN : Double.valueOf(o.min().doubleValue());
			return min.compareTo(omin);
		}
	}

	private static class ValueSetComparator implements Comparator<ValueSet>, Serializable {

		public static final long serialVersionUID = 190308L;

		@Override
		public int compare(ValueSet o1, ValueSet o2) {
			return o1.compareTo(o2);
		}

	}

	public static Comparator<ValueSet> comparator() {
		return new ValueSetComparator();
	}

	/**
	 * Uses == on doubles, so a null n2, which becomes NaN, never equals anything, and an n1 of NaN
	 * is not equal even to another NaN.
	 */
	public boolean equalNumbers(Number n1, Number n2) {
		boolean equals;
		if (n1 instanceof StringValued) {
			StringValued s1 = (StringValued) n1;
			equals = s1.compareTo(n2) == 0;
		} else {
			double d1 = n1.doubleValue();
			double d2 = (n2 == null) ? Double.NaN : n2.doubleValue();
			equals = d1 == d2;
		}
		return equals;
	}

}
