/*
 * Map whose get fills in a missing key by calling the abstract value(K) and storing the result
 * before returning it.
 */
package util.collections;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class UpdatedMap<K,V> extends WrapperMap<K,V> implements Map<K,V>, Serializable {
   
   private final Class<K> keyType;

   public UpdatedMap(Class<K> keyType) {
      this(new HashMap<K,V>(), keyType);
   }
   
   public UpdatedMap(Map<K,V> map, Class<K> keyType) {
      super(map);
      this.keyType = keyType;
   }
   
   public abstract V value(K key) throws Exception;

   /**
    * A key of another type fails the cast with ClassCastException. Checked exceptions from value
    * are wrapped in a RuntimeException; runtime ones pass through unchanged.
    */
   @SuppressWarnings("unchecked")
   @Override
   public V get(Object key) {
      if (!containsKey(key)) {
         K kkey = keyType.cast(key);
         try {
            put(kkey, value(kkey));
         } catch (RuntimeException exr) {
            throw exr;
         } catch(Exception ex) {
            throw new RuntimeException("Map value not defined", ex);
         }
      }
      return super.get(key);
   }
   
}
