/*
 * Counts occurrences per key in a HashMap of Integer totals. increment adds to a key's total,
 * count reads it with 0 for an absent key, print lists the totals in comparator order, and
 * equalFrequencies checks whether every total matches the first.
 */
package util.collections;

import java.io.PrintStream;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class FrequencyMap<T> extends HashMap<T,Integer> implements Map<T,Integer> {
   
   public FrequencyMap() {
   }

   @Override
   public Integer put(T key, Integer value) {
      return super.put(key, value);
   }
   
   /**
    * An absent key starts at f. It returns the previous total, or null for a new key, as
    * HashMap.put does; for example, a total of 2 followed by increment(k, 3) stores 5 and returns
    * 2.
    */
   public Object increment(T key, Integer f) {
      Integer freq;
      if (this.containsKey(key)) {
         freq = this.get(key);
         freq += f;
      } else {
         freq = f;
      }
      return super.put(key, freq);
   }
   
   public Object increment(T key) {
      return increment(key, 1);
   }
   
   public int count(T key) {
      int cnt = 0;
      if (this.containsKey(key)) {
         cnt = this.get(key);
      }
      return cnt;
   }
   
   /**
    * The entries are copied into a TreeMap so lines come out in comparator order; keys the
    * comparator ranks equal merge into a single line.
    */
   public void print(Comparator<T> comparator, PrintStream stream) {
      SortedMap<T,Integer> sorted = new TreeMap<T,Integer>(comparator);
      
      sorted.putAll(this);
      for (Entry<T,Integer> entry: sorted.entrySet()) {
         stream.println(frequency(entry.getKey(),entry.getValue()));
      }
      
      return;
   }
   
   /**
    * Formats one line. For example, key "cat" with 3 gives " 3 cats", and a Class key prints its
    * simple name. A null key yields an empty string, and counts of 1 or less get no plural s.
    */
   private String frequency(T key, Integer fr) {
      String frs = "";
      
      if (key != null) {
         StringBuffer buff = new StringBuffer(" ");
         buff.append(fr);
         buff.append(' ');
         if (key instanceof Class) {
            buff.append(((Class)key).getSimpleName());
         } else {
            buff.append(key.toString());
         }
         if (fr != null && fr.intValue() > 1) {
            buff.append('s');
         }
         frs = buff.toString();
      }
      
      return frs;
   }
   
   /**
    * The map must hold at least one entry, since the first next() throws NoSuchElementException on
    * an empty map.
    */
   public boolean equalFrequencies() {
      Collection<Integer> fr = this.values();
      Iterator<Integer> iterator = fr.iterator();
      Integer first = iterator.next();
      boolean identical = true;
      while (iterator.hasNext()) {
         identical &= iterator.next().equals(first);
      }
      return identical;
   }
   
}
