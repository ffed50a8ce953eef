/*
 * A ListenerContainer that holds nothing. Add, remove and clear do nothing, contains is always
 * false, and listeners returns a new empty list.
 */
package util.listeners;

import java.util.ArrayList;
import java.util.List;

public class EmptyListenerContainer<T> implements ListenerContainer<T> {

	public void remove(T listener) {
		// empty
	}

	public void add(T listener) {
		// empty
	}

	public List<T> listeners() {
		return new ArrayList<T>();
	}

	public void clear() {
		// empty
	}

	public void add(int pos, T listener) {
		// empty
		
	}

	public boolean contains(T listener) {
		return false;
	}

}
