package util.math;

import java.util.HashMap;
import java.util.Map;

/**
 * Means per key, updated one value at a time; the map gives the current mean of each key.
 *
 * @param <K> key type
 */
public class IncrementalMeans<K> extends HashMap<K, Double> {

	/**
	 * Number of values added per key
	 */
	private final Map<K, Integer> frequencies = new HashMap<K, Integer>();
	public static final long serialVersionUID = 190308L;

	/**
	 * Adds a value to the mean of a key: mean += (value - mean)/n.
	 *
	 * @param key key of the mean
	 * @param value new value
	 */
	public void add(K key, Number value) {
		int n = frequency(key) + 1;
		frequencies.put(key, n);
		// For the first value the old mean counts as 0, giving the value itself: 0 + (v - 0)/1.
		double mean = n == 1 ? 0.0 : get(key);
		// Values 2, 4, 9 give means 2, 3 and 5, the last as 3 + (9 - 3)/3.
		put(key, mean + (value.doubleValue() - mean) / n);
	}

	/**
	 * @param key key of the mean
	 * @return number of values added for the key, 0 if none
	 */
	public int frequency(K key) {
		Integer n = frequencies.get(key);
		return n == null ? 0 : n;
	}
}
