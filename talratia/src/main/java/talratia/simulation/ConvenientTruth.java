package talratia.simulation;

import matrix.Vec;

/**
 * zero truth for estimates without true values
 */

public class ConvenientTruth extends Estimate
{
	/**
	 * Supplies a zero true value at every index, sized to match the wrapped estimate.
	 */
	private final Estimate estimate;

	// constructor
	public ConvenientTruth(Estimate estimate)
	{
		super("Zero", null);
		this.estimate = estimate;
	}

	// true value
	public Estimate truth()
	{
		return null;
	}

	// value vector, zeros as long as the estimate
	public Vec value()
	{
		return Vec.create(new double[dim()]);
	}

	// return value
	public double get(int k)
	{
		return 0;
	}

	// last value
	public double getLast()
	{
		return 0;
	}

	// return size
	public int size()
	{
		return estimate.dim();
	}

	// dimension
	public int dim()
	{
		return estimate.dim();
	}
}
