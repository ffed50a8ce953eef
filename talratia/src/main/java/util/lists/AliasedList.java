/*
 * A CopyOnWriteArrayList that reports each change made through its overridden mutators to
 * registered AliasedListListeners, repeating the same call with the same arguments. Most notices
 * are handed to Background.invokeLater. The add-at-index overload instead notifies on the calling
 * thread before it returns. addAndSort, addAllAndSort and replace write through super and skip the
 * matching notice. sort goes through clear and addAll, so it is reported as those two calls.
 */
package util.lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import util.concurrent.Background;

public class AliasedList<T> extends CopyOnWriteArrayList<T> {

	private final CopyOnWriteArrayList<AliasedListListener> listeners = new CopyOnWriteArrayList<AliasedListListener>();

    public AliasedList() {

    }

    public AliasedList(T elem) {
    	this();
    	// Goes through super, so no notice is sent; no listener can be registered yet at this
    	// point.
    	super.add(elem);
    }

    public void addListener(AliasedListListener listener) {
		listeners.add(listener);
	}

    public void removeListener(AliasedListListener listener) {
    	listeners.remove(listener);
    }

    @Override
	public boolean add(final T e) {








		boolean result = super.add(e);

		Background.invokeLater(new Runnable() {

			public void run() {
				for (AliasedListListener listener : listeners) {
					listener.add(e);
				}
			}

		});



		return result;
    }

    public void addAndSort(T e) {
    	super.add(e);
    	this.sort();
    }

	@Override
	public void add(int index, final T element) {
		super.add(index, element);
		for (AliasedListListener listener : listeners) {
			listener.add(index, element);

		}





	}

	@Override
	public boolean addAll(final Collection<? extends T> c) {








		boolean result = super.addAll(c);

		Background.invokeLater(new Runnable() {

			public void run() {

				for (AliasedListListener listener : listeners) {
					listener.addAll(c);
				}

			}

		});

		return result;
	}

	public void addAllAndSort(Collection<? extends T> c) {
		super.addAll(c);
		sort();
	}

	public boolean replace( final Collection<? extends T> c, boolean notify) {









		// Clears and refills through super, so listeners get no clear notice; when notify is true
		// they only receive addAll of the new contents.
		super.clear();

		boolean result = super.addAll(c);


		if (notify) {

			Background.invokeLater(new Runnable() {

				public void run() {

					for (AliasedListListener listener : listeners) {
						listener.addAll(c);
					}

				}

			});


		}

		return result;
	}

	@Override
	public void clear() {
		super.clear();








		Background.invokeLater(new Runnable() {

			public void run() {

				for (AliasedListListener listener : listeners) {
					listener.clear();
				}

			}

		});


	}

	@Override
	public boolean remove(final Object o) {








		boolean result = super.remove(o);

		Background.invokeLater(new Runnable() {

			public void run() {

				for (AliasedListListener listener : listeners) {
					listener.remove(o);
				}

			}

		});

		return result;
	}

	@Override
	public T remove(final int index) {

		T result = super.remove(index);




		Background.invokeLater(new Runnable() {

			public void run() {

				for (AliasedListListener listener : listeners) {
					listener.remove(index);

				}

			}

		});

		return result;
	}

	@Override
	public boolean removeAll(final Collection<?> c) {









		boolean result = super.removeAll(c);

		Background.invokeLater(new Runnable() {

			public void run() {

				for (AliasedListListener listener : listeners) {
					listener.removeAll(c);
				}

			}

		});


		return result;
	}

	@Override
	public T set(final int index, final T element) {








		T result = super.set(index, element);


		Background.invokeLater(new Runnable() {

			public void run() {

				for (AliasedListListener listener : listeners) {
					listener.set(index, element);
				}

			}

		});


		return result;
	}

	public void sort() {
		List<T> sorted = new ArrayList<T>(this);
		// Orders by toString, so every element must be non-null, and "10" sorts before "9".
		Collections.sort(sorted, new Comparator<Object>() {
			public int compare(Object o1, Object o2) {
				return o1.toString().compareTo(o2.toString());
			}
		});
		// Calls this, not super, so listeners receive a clear followed by an addAll of the sorted
		// elements, each queued to Background.
		this.clear();
		this.addAll(sorted);
	}

}
