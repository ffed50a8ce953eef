/*
 * Unions two arrays into a new HashSet. A null array counts as empty, and duplicates collapse.
 */
package util.collections;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class Sets {
   
   public static<T> Set<T> union(T[] o1, T[] o2) {
      Set<T> set = new HashSet<T>();
      if (o1 != null) {
         set.addAll(Arrays.asList(o1));
      }
      if (o2 != null) {
         set.addAll(Arrays.asList(o2));
      }
      return set;
   }

}
