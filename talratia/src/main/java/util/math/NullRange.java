package util.math;

/**
 * Empty range, standing for a range that could not be formed; it contains and overlaps nothing.
 */
public class NullRange extends Range<Double> {

	public static final long serialVersionUID = 190308L;

	public NullRange() {
		// Every comparison with NaN is false, so contains and overlaps answer false for any value
		// or range.
		super(Double.NaN, Double.NaN, false, false);
	}
}
