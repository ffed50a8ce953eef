/*
 * A fixed-size list whose every position holds the same element; for example, ("x", 3) reads as
 * [x, x, x].
 */
package util.lists;

import java.util.AbstractList;
import java.util.List;

public class ConstantList<T> extends AbstractList<T> implements List<T> {

	private final T elem;
	private final int dim;

	public ConstantList(T elem, int dim) {
		if (dim < 0) {
			throw new IllegalArgumentException("Negative size");
		}

		this.elem = elem;
		this.dim = dim;
	}

	@Override
	public int size() {
		return dim;
	}

	@Override
	public T get(int index) {
		return elem;
	}

}
