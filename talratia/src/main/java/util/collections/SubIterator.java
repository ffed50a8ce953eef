/*
 * Yields the elements of a source iterator at an ascending list of indices. The source is only
 * ever advanced forward, and a repeated index returns the current element again.
 */
package util.collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class SubIterator<T> implements Iterator<T> {
   
   private final Iterator<T> orig;
   private final Iterator<Integer> obsIterator;
   private int indexInOrig;
   private T curr;

   public SubIterator(Iterator<T> iterator, List<Integer> obs) {
      if (!ascending(obs)) {
         throw new IllegalArgumentException("Subset not ascending list of integers");
      }
      orig = iterator;
      // Copies obs, so later changes to the caller's list do not affect iteration.
      List<Integer> obsList = Collections.unmodifiableList(new ArrayList<Integer>(obs));
      obsIterator = obsList.iterator();
      indexInOrig = 0;
      // Positions the iterator on element 0 immediately, if the source has one.
      curr = orig.hasNext() ? orig.next() : null;
   }
   
   /**
    * Equal neighbours pass the check, and because prev starts at 0, a negative first index fails.
    */
   private final boolean ascending(List<Integer> list) {
      boolean valid = true;
      Integer prev = 0;
      for (Integer elem: list) {
         if (elem < prev) {
            valid = false;
         }
         prev = elem;
      }
      return valid;
   }

   public void remove() {
      throw new UnsupportedOperationException();
   }

   /**
    * Advances the source until indexInOrig reaches the requested index. For example, indices [0,
    * 2] on a, b, c return a at once, then c after two steps.
    */
   public T next() {
      if (!hasNext()) {
         throw new NoSuchElementException();
      }
      int index = obsIterator.next();
      if (indexInOrig != index) {
         while ((indexInOrig != index) && orig.hasNext()) { 
            curr = orig.next();
            indexInOrig++;
         }
      }
      return curr;
   }
   
   public boolean hasNext() {
      return obsIterator.hasNext();
   }
   
}
