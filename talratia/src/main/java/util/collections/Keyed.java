package util.collections;

/**
 * Provides an associated key
 */
public interface Keyed<K> {
   /**
    * Returns the key associated with this object.
    */
   K key();
}
