package util.math;

/**
 * Values that can be added and subtracted, giving new values.
 *
 * @param <V> type of the values
 */
public interface Additive<V> {

	/**
	 * @param value value to add
	 * @return this + value
	 */
	public V plus(V value);

	/**
	 * @param value value to subtract
	 * @return this - value
	 */
	public V minus(V value);
}
