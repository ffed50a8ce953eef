package util.lists;

import java.util.Collection;

import util.name.Named;

/**
 * Keeps elements whose name appears in both lists, matched by nameString rather than equals. It
 * listens to both lists to follow their changes.
 */
public class AliasedListIntersection<T extends Named> extends AliasedList<T>
		implements AliasedListListener<T> {

	private final AliasedList<T> list1;
	private final AliasedList<T> list2;

	public AliasedListIntersection(AliasedList<T> list1, AliasedList<T> list2) {

		// Both fields must be set before the first add, because inBoth reads them.
		this.list1 = list1;
		this.list2 = list2;

		list1.addListener(this);
		list2.addListener(this);

		for (T elem : list1) {
				this.add(elem);
		}

	}

	@Override
	public final boolean add(T e) {
		boolean added = false;

		if (inBoth(e)) {
			added = super.add(e);
		}

		return added;
	}

	private boolean inBoth(T element) {

		boolean found1 = false;

		String search = element.nameString();

		for (T elem : list1) {
			found1 |= elem.nameString().equals(search);
		}

		boolean found2 = false;
		if (found1) {
			for (T elem : list2) {
				found2 |= elem.nameString().equals(search);
			}
		}

		return found1 && found2;

	}

	@Override
	public void add(int index, T element) {
		// The index comes from list1, which may be longer than this intersection.
		if (inBoth(element)) {
			super.add(Math.min(index, size()), element);
		}
	}

	@Override
	public boolean addAll(Collection<? extends T> c) {

		boolean added = false;

		for (T elem : c) {
			if (inBoth(elem)) {
				added |= this.add(elem);
			}
		}

		return added;

	}

	/**
	 * The index comes from a watched list, which has replaced its element there: the replaced
	 * element goes when it is no longer in both lists, and the new one comes in when it is.
	 */
	@Override
	public T set(int index, T element) {
		T replaced = remove(index);
		add(element);
		return replaced;
	}

	/**
	 * The index comes from a watched list, which no longer holds the element it had there: the
	 * elements that are no longer in both lists are removed.
	 */
	@Override
	public T remove(int index) {
		T removed = null;
		for (T elem : this) {
			if (!inBoth(elem) && super.remove(elem)) {
				removed = elem;
			}
		}
		return removed;
	}

}
