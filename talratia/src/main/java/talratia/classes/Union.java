/*
 * Represents a value set as the union of member ValueSets, kept in insertion order in a
 * LinkedHashSet that is accessed under the instance's lock. The collection constructor rejects
 * empty input and members that overlap one another. The number and list forms wrap each number in
 * a OneElement before reaching it. Membership, subset and overlap queries loop over the members
 * and stop as soon as the result is settled, and split flattens nested unions into their leaf
 * sets.
 */
package talratia.classes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import util.concurrent.GuardedBy;
import util.contract.PreCondition;

@SuppressWarnings("serial")
public class Union extends ValueSet implements Iterable<ValueSet> {

	@GuardedBy("this")
	private final Set<ValueSet> set;

	public Union() {
		set = new LinkedHashSet<>();
	}

	public Union(Collection<ValueSet> arg) {
		this();
		PreCondition.checkR(!arg.isEmpty(), "empty arg.");
		PreCondition.checkR(!ValueSet.overlapping(arg), "overlapping arguments");
		set.addAll(arg);
	}

	public Union(ValueSet... arg) {
		this(Arrays.asList(arg));
	}

	public Union(Number... arg) {
		this(Arrays.asList(arg));
	}

	public Union(List<Number> arg) {
		this(sets(arg));
	}

	private static Collection<ValueSet> sets(List<Number> numbers) {
		PreCondition.checkR(!numbers.isEmpty(), "empty argument");
		List<ValueSet> sets = new ArrayList<>();
		for (Number elem : numbers)
			sets.add(new OneElement(elem));
		return sets;
	}

	/**
	 * Copies both member sets while holding only this instance's lock. It then passes the merge
	 * through the checking constructor, so members of the two unions that overlap are rejected
	 * there.
	 */
	public Union union(Union another) {
		Set<ValueSet> unionSet = new LinkedHashSet<>();
		synchronized (this) {
			unionSet.addAll(set);
			unionSet.addAll(another.set);
		}
		return new Union(unionSet);
	}

	/**
	 * Unlike the constructors, add performs no overlap check; a member equal to one already
	 * present is not added twice.
	 */
	public synchronized void add(Number number) {
		set.add(new OneElement(number));
	}

	public synchronized void add(ValueSet elem) {
		set.add(elem);
	}

	@Override
	public boolean equals(Object arg) {
		boolean equals = this == arg;
		if (! equals) {
			if (arg != null && arg.getClass() == getClass()) {
				Union argv = (Union)arg;
				synchronized (this) {
					equals = set.equals(argv.set);
				}
			}else{
				equals = false;
			}
		}
		return equals;
	}

	@Override
	public synchronized int hashCode() {
		return set.hashCode();
	}

	/**
	 * True if any single member contains obj on its own; obj is never split across several
	 * members.
	 */
	@Override
	public synchronized boolean contains(ValueSet obj) {
		Iterator<ValueSet> iterator = set.iterator();
		boolean contains = false;
		while (iterator.hasNext() && !contains)
			contains = iterator.next().contains(obj);
		return contains;
	}

	/**
	 * This is an overload, not an override, so it is chosen only when the argument's static type
	 * is Union. Each member of the argument must be a subset of this union, and an empty argument
	 * gives true.
	 */
	public boolean contains(Union union) {
		Iterator<ValueSet> iterator = union.iterator();
		boolean contains = true;
		while (iterator.hasNext() && contains)
			contains &= iterator.next().isSubsetOf(this);
		return contains;
	}

	@Override
	public synchronized Iterator<ValueSet> iterator() {
		return set.iterator();
	}

	/**
	 * Picks the member that compares lowest (members are ordered by their own min) and returns
	 * that member's min; members whose minima are 5 and 2 yield 2. An empty Union throws
	 * NoSuchElementException from iterator.next.
	 */
	@Override
	public synchronized Number min() {
		Iterator<ValueSet> iterator = set.iterator();
		ValueSet min = iterator.next();
		while (iterator.hasNext()) {
			ValueSet elem = iterator.next();
			if (elem.compareTo(min) < 0)
				min = elem;
		}
		return min.min();
	}

	/**
	 * Every member must lie within the range; an empty Union counts as a subset.
	 */
	@Override
	public synchronized boolean isSubsetOf(RangeSet range) {
		Iterator<ValueSet> iterator = set.iterator();
		boolean subset = true;
		while (iterator.hasNext() && subset)
			subset &= range.contains(iterator.next());
		return subset;
	}

	@Override
	public synchronized boolean isSubsetOf(OneElement singleton) {
		Iterator<ValueSet> iterator = set.iterator();
		boolean subset = true;
		while (iterator.hasNext() && subset)
			subset &= singleton.contains(iterator.next());
		return subset;
	}

	@Override
	public synchronized boolean containsNumber(Number number) {
		Iterator<ValueSet> iterator = set.iterator();
		boolean contains = false;
		while (iterator.hasNext() && !contains)
			contains = iterator.next().containsNumber(number);
		return contains;
	}

	/**
	 * Boxes the value to Double and uses the Number overload, so both forms give the same answer.
	 */
	@Override
	public boolean containsNumber(double number) {
		return containsNumber(Double.valueOf(number));
	}

	/**
	 * Compares every pair of members across the two unions and stops at the first overlap. Only
	 * this instance is locked while the other union's set is read, and the loop's local variable
	 * set shadows the field.
	 */
	@Override
	public synchronized boolean overlaps(Union union) {
		Iterator<ValueSet> iterator = set.iterator(), iterator2;
		boolean overlap = false;
		while (iterator.hasNext() && !overlap) {
			iterator2 = union.set.iterator();
			ValueSet set = iterator.next();
			while (iterator2.hasNext() && !overlap)
				overlap |= set.overlaps(iterator2.next());
		}
		return overlap;
	}

	@Override
	public synchronized boolean overlaps(RangeSet range) {
		Iterator<ValueSet> iterator = set.iterator();
		boolean overlap = false;
		while (iterator.hasNext() && !overlap)
			overlap |= range.overlaps(iterator.next());
		return overlap;
	}

	@Override
	public synchronized boolean overlaps(OneElement singleton) {
		Iterator<ValueSet> iterator = set.iterator();
		boolean overlap = false;
		while (iterator.hasNext() && !overlap)
			overlap |= singleton.overlaps(iterator.next());
		return overlap;
	}

	@Override
	public synchronized String toString() {
		StringBuilder builder = new StringBuilder();
		Iterator<ValueSet> iterator = set.iterator();
		while (iterator.hasNext()) {
			builder.append(iterator.next().toString());
			if (iterator.hasNext())
				builder.append(", ");
		}
		return builder.toString();
	}

	/**
	 * Recursively replaces nested Union members by their own members, keeping their order. Members
	 * A and a Union of B and C give the list A, B, C.
	 */
	public synchronized List<ValueSet> split() {
		List<ValueSet> list = new ArrayList<>();
		Iterator<ValueSet> iterator = set.iterator();
		while (iterator.hasNext()) {
			ValueSet elem = iterator.next();
			if (Union.class.isInstance(elem))
				list.addAll(Union.class.cast(elem).split());
			else
				list.add(elem);
		}
		return list;
	}

	public synchronized int size() {
		return set.size();
	}

}
