/*
 * Receives the same mutator calls, with the same arguments, that an AliasedList gets, so a
 * listener can mirror its changes.
 */
package util.lists;

import java.util.Collection;

public interface AliasedListListener<T> {

	public boolean add(T element);

	public void add(int index, T element);

	public boolean addAll(Collection<? extends T> c);

	public void clear();

	public boolean remove(Object o);

	public T remove(int index);

	public boolean removeAll(Collection<?> c);

	public T set(int index, T element);

}
