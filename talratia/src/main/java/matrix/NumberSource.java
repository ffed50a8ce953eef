package matrix;

import util.name.MutablyNamed;

/**
 * A named, iterable source of numbers.
 */
public interface NumberSource extends Iterable<Number> , MutablyNamed{

	/**
	 * Number of elements the source yields.
	 */
	public abstract int dim();

	public abstract Vec toVec();
}
