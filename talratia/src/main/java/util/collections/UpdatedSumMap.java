/*
 * Keeps per-key totals of Additive values: add sums into the stored value, and reduce subtracts
 * from it.
 */
package util.collections;

import java.util.HashMap;
import java.util.Map;

import util.math.Additive;

public class UpdatedSumMap<K,V extends Additive<V>> extends WrapperMap<K,V> implements Map<K,V> {
   
   public UpdatedSumMap() {
      super(new HashMap<K,V>());
   }
   
   @SuppressWarnings("unchecked")
   public void add(K key, V value) {
      if (!containsKey(key)) {
         put(key, value);
      } else {
         V current = get(key);
         put(key, current.plus(value));
      }
   }
   
   /**
    * An absent key stores value minus value minus value. Where minus subtracts, this is the
    * negation: 5 gives 0, then -5.
    */
   @SuppressWarnings("unchecked")
   public void reduce(K key, V value) {
      if (!containsKey(key)) {
         put(key, value.minus(value).minus(value));
      } else {
         V current = get(key);
         put(key, current.minus(value));
      }
   }
   
}
