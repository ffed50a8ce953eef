package util.math;

import java.io.Serializable;

/**
 * Interval of real numbers between a minimum and a maximum, each end open or closed.
 */
public interface RangeDefinition extends Serializable {

	/**
	 * @return lower bound
	 */
	public Double min();

	/**
	 * @return upper bound
	 */
	public Double max();

	/**
	 * @param value number to test
	 * @return whether the value lies in the range, open ends excluded
	 */
	public boolean contains(double value);

	/**
	 * @param range other range
	 * @return whether some number lies in both ranges; [1,2) and [2,3] do not overlap
	 */
	public boolean overlaps(RangeDefinition range);

	/**
	 * @return the same range with its bounds expressed as values of the data
	 */
	public RangeDefinition inRealScale();
}
