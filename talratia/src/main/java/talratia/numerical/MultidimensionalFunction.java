package talratia.numerical;

import matrix.Vec;

/**
 *
 * Represents a multidimensional function.
 * 
 */
public interface MultidimensionalFunction {
	/**
	 * Calculates the value at X.
	 */
	public double value(final Vec X) throws Exception;
    /**
     * Dimension of X.
     */
	public int dim() throws Exception;

	/**
	 * True if step is considered small enough to be minimum point.
	 */
	public boolean atMinimum(final double step) throws Exception;
}
