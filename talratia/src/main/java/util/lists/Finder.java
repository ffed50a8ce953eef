/*
 * Searches an Iterable with an Acceptable condition or by name. Every search goes through findAll,
 * the single scan, which records the positions of its matches in a shared indexes list. indexOf
 * and indexes read those positions back straight after their own search. Name searches use
 * NameCondition, which reads nameString from Named elements and calls a public no-arg name method
 * on any other element.
 */
package util.lists;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import util.concurrent.GuardedBy;
import util.name.Named;

public class Finder<T> {

	private final transient Iterable<T> list;

	@GuardedBy("this")
	private final List<Integer> indexes;

	public Finder(Iterable<T> list) {

		this.list = list;

		indexes = new ArrayList<Integer>();

	}

	@SuppressWarnings("unchecked")
	public T findNamed(String string) {
		return find(new NameCondition<T>(string));
	}

	@SuppressWarnings("unchecked")
	public T findUniqueNamed(String string) {
		return findUnique(new NameCondition<T>(string));
	}

	@SuppressWarnings("unchecked")
	public List<T> findAllNamed(String string) {
		return findAll(new NameCondition(string));
	}

	public List<T> findAll(Acceptable<T> condition) {

		List<T> found = new ArrayList<T>();

		Iterator<T> iterator = list.iterator();
		T elem;

		// Clearing and refilling indexes under the lock keeps one search's positions from mixing
		// with another's.
		synchronized (this) {
			indexes.clear();

			int ind = 0;

			while (iterator.hasNext()) {
				elem = iterator.next();
				if (condition.accept(elem)) {
					found.add(elem);
					// Positions count every element seen, matching or not; for example, matches at
					// the second and fifth elements record 1 and 4.
					indexes.add(ind);
				}
				ind++;
			}
		}

		return found;

	}

	public T findInstance(final Class<? extends T> type) {
		return findUnique(new Acceptable<T>() {

			public boolean accept(T element) {
				return type.isInstance(element);
			}

		});
	}

	/**
	 * Returns the first match in iteration order, or null when nothing matches; a matching null
	 * element also gives null.
	 */
	public T find(Acceptable<T> condition) {

		List<T> list = findAll(condition);

		T found = null;

		if (!list.isEmpty()) {
			found = list.get(0);
		}

		return found;
	}

	public T findUnique(Acceptable<T> condition) {

		List<T> list = findAll(condition);

		int elements = list.size();

		// Throws both when nothing matches and when more than one element does, naming the
		// condition through its toString.
		if (elements == 0) {
			throw new RuntimeException("Not found: " + condition);
		}

		if (elements > 1) {
			throw new RuntimeException("Not unique: " + condition);
		}

		return list.get(0);
	}

	@SuppressWarnings("unchecked")
	public int indexOfNamed(String string) {
		return indexOf(new NameCondition(string));
	}

	/**
	 * The method holds the lock across find and the read of indexes, so no other search on this
	 * Finder can replace the positions in between; -1 means no match.
	 */
	public synchronized int indexOf(Acceptable<T> condition) {

		T found = find(condition);

		int index = -1;

		if (found != null) {
			synchronized (this) {
				index = indexes.get(0);
			}
		}

		return index;

	}

	public synchronized List<Integer> indexes(Acceptable<T> condition) {

		// Only the recorded positions are used here; the matched elements are dropped.
		findAll(condition);

		List<Integer> list;

		synchronized (this) {
			// A read-only copy of the shared list, so the next search does not change it.
			list = Collections.unmodifiableList(new ArrayList<Integer>(indexes));
		}

		return list;

	}

	@SuppressWarnings("unchecked")
	public boolean containsNamed(String string) {
		return findNamed(string) != null;
	}

	public boolean contains(Acceptable<T> condition) {
		return find(condition) != null;
	}

	@SuppressWarnings("unchecked")
	public boolean containsInstanceOf(final Class cls) {

		Acceptable<T> condition = new Acceptable<T>() {

			public boolean accept(T elem) {
				return cls.isInstance(elem);
			}

		};

		return contains(condition);
	}

	private static class NameCondition<T> implements Acceptable<T> {

		private final String name;

		public NameCondition(String name) {
			this.name = name;
		}

		/**
		 * Chosen only where the argument's static type is Named; calls made through Acceptable
		 * resolve to accept(T).
		 */
		public boolean accept(Named named) {

			boolean accept = false;

			if (name != null) {
				accept = name.equals(named.nameString());
			}

			return accept;

		}

		public boolean accept(T elem) {
			String elemName = null;
			if (Named.class.isInstance(elem)) {
				elemName = Named.class.cast(elem).nameString();
			} else {

				try {
					// Any class with a public no-arg name method qualifies, for example an enum
					// constant; the toString of the method's result is compared.
					Method nameMethod = elem.getClass().getMethod("name");
					elemName = nameMethod.invoke(elem).toString();
				} catch (RuntimeException exr) {
					// Unchecked exceptions pass through unchanged, while checked ones such as
					// NoSuchMethodException are wrapped in IllegalArgumentException.
					throw exr;
				} catch (Exception ex) {
					throw new IllegalArgumentException(ex);
				}

			}
			return elemName.equals(name);
		}

		@Override
		public String toString() {
			return "Name = " + name;
		}

	}

	private static final long serialVersionUID = 10607L;

}
