package matrix;

import util.contract.PreCondition;

/**
 * A dummy vector with elements that count 0,1,...
 *
 */
public class Counter extends BaseVec<Integer> {
	/**
	 * The number of elements of this Counter.
	 */
	private final int dim;
	/**
	 * The largest integer returned.
	 */
	private final int max;
	/**
	 * 
	 * @param max => The number of elements minus one. (>= 0)
	 */
	public Counter(int max) {
		PreCondition.checkR(max >= 0, "negative arg.");
		// The count is one more than max, so max = Integer.MAX_VALUE overflows.
		this.dim = max+1;
		this.max = max;
	}
	/**
	 * @param max => The number of elements minus one. (>= 0)
	 */
	public Counter(long max) { this((int) max); }
	@Override public int dim() { return dim; }
	/**
	 * Unlike elemObject, no bound is checked here.
	 */
	@Override public double elem(int index) { return index; }
	@Override public Integer elemObject(int k) { 
		if ((k > max) || (k < 0)) throw new IndexOutOfBoundsException("too large: "+k);
		return k;
	}
	@Override public Class<? extends Number> type() { return Integer.class; }
	@Override public void clear() { }
}
