package util.listeners;

import java.util.List;

/*
 * This interface should be implemented by any type that should maintain a list
 * of listeners.
 */
public interface ListenerContainer<L> {

	public void add(L listener);

	/**
	 * Inserts at pos, ahead of the listeners already at or after it.
	 */
	public void add(int pos, L listener);

	public void remove(L listener);

	public List<L> listeners();

	public void clear();

	public boolean contains(L listener);

}
