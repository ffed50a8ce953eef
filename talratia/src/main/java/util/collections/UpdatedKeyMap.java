/*
 * Computes missing values on get as UpdatedMap does, while storing entries in a KeyedMap built
 * over the given map and typeT.
 */
package util.collections;

import java.util.HashMap;
import java.util.Map;

public abstract class UpdatedKeyMap<K extends Keyed<T>,T,V> extends UpdatedMap<K,V> implements Map<K,V> {

   public UpdatedKeyMap(Class<K> typeK, Class<T> typeT) {
      this(new HashMap<K,V>(), typeK, typeT);
   }
   
   public UpdatedKeyMap(Map<K,V> map, Class<K> typeK, Class<T> typeT) {
      super(new KeyedMap<K,T,V>(map, typeT), typeK);
   }
   
   public abstract V value(K key) throws Exception;

}
