package util.collections;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Map whose keys are compared through a transformation: two keys with equal {@link #key(Object)}
 * values are the same key. The entry keeps the key it was last put with.
 */
public abstract class TransformedKeyMap<K,T,V> extends AbstractMap<K,V> implements Map<K,V>, Serializable {

   /**
    * The entries by transformed key, in insertion order.
    */
   private final Map<T, Map.Entry<K,V>> entries;

   public TransformedKeyMap() {
      entries = new LinkedHashMap<T, Map.Entry<K,V>>();
   }

   /**
    * The map starts with the entries of the given map.
    */
   public TransformedKeyMap(Map<K,V> map) {
      // putAll goes through the overridden put, so keys with equal transformed values collapse and
      // the last one wins. key() runs here before any subclass constructor body has run.
      this();
      putAll(map);
   }

   /**
    * Transforms a key into the value by which keys are compared.
    */
   public abstract T key(Object originalKey);

   @Override
   public V put(K key, V value) {
      // A fresh SimpleEntry replaces the old one. Replacing an existing key keeps its first
      // position in the LinkedHashMap's insertion order, so a re-put entry does not move to the
      // end.
      Map.Entry<K,V> old = entries.put(key(key), new AbstractMap.SimpleEntry<K,V>(key, value));
      return old == null ? null : old.getValue();
   }

   @Override
   public V get(Object key) {
      // key() receives whatever object the caller passes to get, containsKey or remove, so it must
      // accept any type the Map interface lets through, null included.
      Map.Entry<K,V> entry = entries.get(key(key));
      return entry == null ? null : entry.getValue();
   }

   @Override
   public boolean containsKey(Object key) {
      return entries.containsKey(key(key));
   }

   @Override
   public V remove(Object key) {
      Map.Entry<K,V> old = entries.remove(key(key));
      return old == null ? null : old.getValue();
   }

   @Override
   public void clear() {
      entries.clear();
   }

   @Override
   public int size() {
      return entries.size();
   }

   /**
    * A view of the entries; setting a value or removing through it changes this map.
    */
   @Override
   public Set<Map.Entry<K,V>> entrySet() {
      return new AbstractSet<Map.Entry<K,V>>() {
         @Override
         public Iterator<Map.Entry<K,V>> iterator() {
            // Removing through this iterator deletes from entries, so the keySet and values views
            // inherited from AbstractMap also support removal.
            return entries.values().iterator();
         }

         @Override
         public int size() {
            return entries.size();
         }
      };
   }
}
