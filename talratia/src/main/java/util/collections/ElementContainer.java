/*
 * Minimal contract to add elements and report their count.
 */
package util.collections;

public interface ElementContainer<T> {
   boolean add(T element);
   int size();
}
