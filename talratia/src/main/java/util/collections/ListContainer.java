/*
 * Adds List-like index access, element removal, bulk addition and comparator sorting to
 * ElementContainer's add and size.
 */
package util.collections;

import java.util.Collection;
import java.util.Comparator;

public interface ListContainer<T> extends ElementContainer<T> {
   <S extends T> int indexOf(S element);
   T get(int index);
   T set(int index, T element);
   boolean remove(T element);
   boolean addAll(Collection<? extends T> elements);
   void sort(Comparator<? super T> comparator);
}
