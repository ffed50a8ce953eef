package talratia.simulation;

import java.io.Serializable;

/**
 *  distribution parameter interface
 */
 
public interface DistributionIF extends Serializable
{
	// return a realization
  	public double realization();
}
