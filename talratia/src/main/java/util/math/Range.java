package util.math;

/**
 * Interval of numbers, each end open or closed, written in interval notation, e.g. [1,2).
 * <p>
 * Instances are immutable.
 * </p>
 *
 * @param <T> type of the bounds as given
 */
public class Range<T extends Number> implements RangeDefinition {

	private final T min;
	private final T max;
	private final boolean leftClosed;
	private final boolean rightClosed;
	public static final long serialVersionUID = 190308L;

	/**
	 * Closed range [min,max].
	 *
	 * @param min lower bound
	 * @param max upper bound
	 */
	public Range(T min, T max) {
		this(min, max, true, true);
	}

	/**
	 * @param min lower bound
	 * @param max upper bound
	 * @param leftClosed whether min belongs to the range
	 * @param rightClosed whether max belongs to the range
	 */
	public Range(T min, T max, boolean leftClosed, boolean rightClosed) {
		this.min = min;
		this.max = max;
		this.leftClosed = leftClosed;
		this.rightClosed = rightClosed;
	}

	@Override
	public Double min() {
		return min.doubleValue();
	}

	@Override
	public Double max() {
		return max.doubleValue();
	}

	/**
	 * @return whether the minimum belongs to the range
	 */
	public boolean containsMin() {
		return leftClosed;
	}

	/**
	 * @return whether the maximum belongs to the range
	 */
	public boolean containsMax() {
		return rightClosed;
	}

	@Override
	public boolean contains(double value) {
		double lo = min.doubleValue();
		double hi = max.doubleValue();
		// Bounds are compared as doubles whatever T is, so a Long bound above 2^53 may be rounded.
		return (leftClosed ? value >= lo : value > lo)
				&& (rightClosed ? value <= hi : value < hi);
	}

	/**
	 * Between the larger minimum and the smaller maximum lies a common interval; when these two
	 * meet in one point, that point must belong to both ranges.
	 */
	@Override
	public boolean overlaps(RangeDefinition range) {
		double lo = Math.max(min(), range.min());
		double hi = Math.min(max(), range.max());
		boolean overlap;
		if (lo < hi) {
			overlap = true;
		} else if (lo == hi) {
			overlap = contains(lo) && range.contains(lo);
		} else {
			overlap = false;
		}
		return overlap;
	}

	/**
	 * The bounds already are values.
	 */
	@Override
	public RangeDefinition inRealScale() {
		return this;
	}

	@Override
	public boolean equals(Object arg) {
		boolean equals = this == arg;
		// Exact class match, so a PercentageRange never equals a Range with the same bounds.
		if (!equals && arg != null && arg.getClass() == getClass()) {
			Range<?> argv = (Range<?>) arg;
			// Double.compare makes NaN equal to NaN, as two NullRanges need, and tells 0.0 from
			// -0.0, unlike ==.
			equals = Double.compare(min(), argv.min()) == 0
					&& Double.compare(max(), argv.max()) == 0
					&& leftClosed == argv.leftClosed
					&& rightClosed == argv.rightClosed;
		}
		return equals;
	}

	@Override
	public int hashCode() {
		// Double.hashCode uses the same bits as Double.compare, keeping equal ranges at equal hash
		// codes.
		int hash = min().hashCode();
		hash = 31 * hash + max().hashCode();
		hash = 31 * hash + (leftClosed ? 1 : 0);
		return 31 * hash + (rightClosed ? 1 : 0);
	}

	/**
	 * Interval notation, e.g. [1,2) or (0.5,3]; whole numbers are written without decimals.
	 */
	@Override
	public String toString() {
		return (leftClosed ? "[" : "(") + format(min) + "," + format(max)
				+ (rightClosed ? "]" : ")");
	}

	/**
	 * Text of a bound
	 *
	 * @param bound bound to write
	 * @return 2 for 2.0, otherwise the usual text of the number
	 */
	protected String format(Number bound) {
		double value = bound.doubleValue();
		String text;
		// Below 1e15 in magnitude a whole double converts to long exactly: 2.0 gives 2, while 2.5,
		// 1e20 and NaN keep their toString text, such as 1.0E20.
		if (value == Math.rint(value) && Math.abs(value) < 1e15) {
			text = Long.toString((long) value);
		} else {
			text = bound.toString();
		}
		return text;
	}
}
