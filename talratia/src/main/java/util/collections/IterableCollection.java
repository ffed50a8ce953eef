/*
 * Adapts an Iterable or a one-shot Iterator into a Collection whose size is counted once, at
 * construction.
 */
package util.collections;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Attempt to Iteratable/Iterator unify
 */
public class IterableCollection<T> extends AbstractCollection<T> {

   private final int size;
   private final Iterable<T> iterable;

   /**
    * iterable must be assigned before iterator() is called. It is walked once to count, so it must
    * support iterating again, and later changes to it do not alter size.
    */
   public IterableCollection(Iterable<T> iterable) {
      this.iterable = iterable;
      Iterator<T> iterator = iterator();
      int n = 0;
      while (iterator.hasNext()) {
         n++;
         iterator.next();
      }
      size = n;
   }

   /**
    * Drains the iterator into a list so that iteration can be repeated.
    */
   public IterableCollection(Iterator<T> iterator) {
      List<T> list = new ArrayList<T>();
      int n = 0;
      while (iterator.hasNext()) {
         n++;
         list.add(iterator.next());
      }
      size = n;
      iterable = list;
   }

   public final Iterator<T> iterator() {
      return iterable.iterator();
   }

   @Override
   public int size() {
      return size;
   }

}
