package talratia.simulation;

import matrix.Vec;

/**
 * discrete distribution parameter interface
 */
 
public interface DiscreteDistributionIF
{
	// probabilities vector
  	public Vec probabilities();

	// return index of realization
  	public int realization();
}
