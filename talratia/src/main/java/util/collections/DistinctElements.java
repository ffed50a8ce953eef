/*
 * Gathers at most max distinct elements from an iterable, either on the calling thread through
 * call() or as a task handed to Background.submit through set(), which returns its Future.
 */
package util.collections;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import util.concurrent.Background;

public class DistinctElements<T> implements Callable<Set<T>> {
   
   private final Iterator<T> iterator;
   private final int max;
   
   public DistinctElements(Iterable<T> collection, int max) {
      this.iterator = collection.iterator();
      this.max = max;
   }

   /**
    * The iterator is created once in the constructor, so a second call continues from where the
    * first stopped; a max of zero or less gives an empty set.
    */
   public Set<T> call() {
      HashSet<T> set = new HashSet<T>();
      while (iterator.hasNext() && set.size()<max) {
         set.add(iterator.next());
      }
      return set;
   }
   
   public Future<Set<T>> set() {
      return Background.submit(this);
   }
   
}
