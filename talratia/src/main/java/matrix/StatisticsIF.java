package matrix;

/**
 * A viewable component conecting elementwise statistics data.
 */
public interface StatisticsIF {

	/**
	 * Each statistic is a boxed Double.
	 */
	public abstract Double mean();

	public abstract Double min();

	public abstract Double max();

	public abstract String name();

}
