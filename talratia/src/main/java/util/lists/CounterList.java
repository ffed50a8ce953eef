/*
 * A read-only list of the integers from 0 to max, computed when read. For example, max 3 gives [0,
 * 1, 2, 3] and max -1 gives an empty list.
 */
package util.lists;

import java.util.AbstractList;
import java.util.List;

public class CounterList extends AbstractList<Integer> implements List<Integer> {

	private final int max;

	public CounterList(int max) {
		this.max = max;
	}

	@Override
	public Integer get(int index) {
		if (index > max) {
			throw new IndexOutOfBoundsException("Larger than max: " + index);
		}
		return index;
	}

	@Override
	public int size() {
		return max + 1;
	}

}
