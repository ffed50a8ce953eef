/*
 * Gives the key and the value that one element becomes in a map.
 */
package util.lists;

public interface Mapping<S, K, V> {

	public K key(S element);

	public V value(S element);

}
