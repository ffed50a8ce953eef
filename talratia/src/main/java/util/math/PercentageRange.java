package util.math;

import matrix.Vec;

/**
 * Range whose bounds are percentages of a set of sorted values, e.g. [25%,75%) for the middle
 * half of the data.
 */
public class PercentageRange extends Range<Double> {

	private final Vec sorted;
	public static final long serialVersionUID = 190308L;

	/**
	 * @param sorted values in ascending order
	 * @param min lower percentage, 0 to 100
	 * @param max upper percentage, 0 to 100
	 * @param leftClosed whether the lower bound belongs to the range
	 * @param rightClosed whether the upper bound belongs to the range
	 */
	public PercentageRange(Vec sorted, Double min, Double max, boolean leftClosed,
			boolean rightClosed) {
		// The bounds stay percentages, so inherited contains and overlaps compare with
		// percentages, not data values.
		super(min, max, leftClosed, rightClosed);
		this.sorted = sorted;
	}

	/**
	 * The percentage points of the sorted values at both bounds, the ends kept open or closed.
	 */
	@Override
	public RangeDefinition inRealScale() {
		// The result is a plain Range, whose inRealScale returns itself.
		return new Range<Double>(sorted.fastPercentagePoint(min()),
				sorted.fastPercentagePoint(max()), containsMin(), containsMax());
	}

	@Override
	protected String format(Number bound) {
		// A bound of 25.0 is written 25%.
		return super.format(bound) + "%";
	}
}
