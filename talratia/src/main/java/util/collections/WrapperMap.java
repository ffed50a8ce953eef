/*
 * Overridden methods are not called back by the others: putAll and the views go straight to the
 * wrapped map, so a subclass that changes put alone does not change putAll.
 */
package util.collections;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * A map which hands every operation on to a wrapped map. Subclasses override the operations
 * whose behaviour they change.
 */
public class WrapperMap<K,V> implements Map<K,V>, Serializable {

   /**
    * The non-null wrapped map.
    */
   private final Map<K,V> map;

   public WrapperMap(Map<K,V> map) {
      // The map is kept, not copied, so later changes made directly to it show through this
      // wrapper.
      this.map = map;
   }

   @Override
   public int size() {
      return map.size();
   }

   @Override
   public boolean isEmpty() {
      return map.isEmpty();
   }

   @Override
   public boolean containsKey(Object key) {
      return map.containsKey(key);
   }

   @Override
   public boolean containsValue(Object value) {
      return map.containsValue(value);
   }

   @Override
   public V get(Object key) {
      return map.get(key);
   }

   @Override
   public V put(K key, V value) {
      return map.put(key, value);
   }

   @Override
   public V remove(Object key) {
      return map.remove(key);
   }

   @Override
   public void putAll(Map<? extends K, ? extends V> m) {
      map.putAll(m);
   }

   @Override
   public void clear() {
      map.clear();
   }

   @Override
   public Set<K> keySet() {
      return map.keySet();
   }

   @Override
   public Collection<V> values() {
      return map.values();
   }

   /**
    * Removing or setting values through these views changes the wrapped map without calling this
    * object's remove or put.
    */
   @Override
   public Set<Map.Entry<K,V>> entrySet() {
      return map.entrySet();
   }

   @Override
   public boolean equals(Object o) {
      // Compares contents through the wrapped map, so a wrapper equals any map with the same
      // entries; hashCode forwards too, keeping their hashes equal.
      return o == this || map.equals(o);
   }

   @Override
   public int hashCode() {
      return map.hashCode();
   }

   @Override
   public String toString() {
      return map.toString();
   }
}
