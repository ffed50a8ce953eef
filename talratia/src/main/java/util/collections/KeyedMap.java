/*
 * Map over Keyed keys whose key method returns an object's own key() cast to the type given at
 * construction, or null for any non-Keyed object; a key() of another type throws
 * ClassCastException.
 */
package util.collections;

import java.util.Map;

public class KeyedMap<K extends Keyed<T>,T,V> extends TransformedKeyMap<K,T,V> implements Map<K,V> {
   
   private final Class<T> keyType;

   public KeyedMap(Class<T> keyType) {
      this.keyType = keyType;
   }

   public KeyedMap(Map<K,V> map, Class<T> keyType) {
      super(map);
      this.keyType = keyType;
   }

   public T key(Object originalKey) {
      T tkey = null;
      if (originalKey instanceof Keyed) {
         tkey = keyType.cast(((Keyed)originalKey).key());
      }
      return tkey;
   }
   
}
