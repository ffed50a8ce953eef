package talratia.estimation;

import java.io.Serializable;

import matrix.Vec;

/**
 * Evaluates the fitted value for a single observation in the data.
 */
public interface FittedValue extends Serializable
{
	/**
	 * Returns the fitted value for a single observation in the data.
	 * @param k unit number.
	 * @param observation data observation corresponding to unit k.
	 * @return fitted value for unit k and given data observation.
	 */
	double fit(final int k, final Vec observation);
}
