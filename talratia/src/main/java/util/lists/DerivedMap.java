/*
 * Turns each element of the held list into one map entry through a Mapping; when two elements
 * share a key, the later element's value wins.
 */
package util.lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DerivedMap<S> {

	private final List<S> source;

	public DerivedMap(List<S> source) {

		this.source = source;

	}

	public <K, V> Map<K, V> use(Mapping<S, K, V> pair) {

		Map<K, V> map = new HashMap<K, V>();

		for (S elem : source) {
			map.put(pair.key(elem), pair.value(elem));
		}

		return map;

	}

}
