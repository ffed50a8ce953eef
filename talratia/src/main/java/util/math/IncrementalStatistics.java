package util.math;

/**
 * Maximum and mean of values added one at a time.
 */
public class IncrementalStatistics {

	private int n = 0;
	private double mean = Double.NaN;
	private double max = Double.NEGATIVE_INFINITY;

	/**
	 * @param value new value
	 */
	public void add(double value) {
		n++;
		// The first value replaces the NaN start, which would otherwise make every later mean NaN.
		mean = n == 1 ? value : mean + (value - mean) / n;
		max = Math.max(max, value);
	}

	/**
	 * @return largest value added, negative infinity if none
	 */
	public double max() {
		return max;
	}

	/**
	 * @return mean of the values added, NaN if none
	 */
	public double mean() {
		return mean;
	}
}
