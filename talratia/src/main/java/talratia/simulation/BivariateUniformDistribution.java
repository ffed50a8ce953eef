/*
 * Draws two-dimensional points whose coordinates are independent uniforms on [mu−range, mu+range),
 * using the shared generator.
 */
package talratia.simulation;

import java.util.Random;

import matrix.Vec;

/**
 * bivariate uniform distribution - center and half-range given
 */

public class BivariateUniformDistribution
{
  	private Vec mu;
  	private Vec range;
  
  	private final Random rand;

  	private final double val[] = new double[2];
  
  // constructor for loading
  	public BivariateUniformDistribution(String name, String prefix)
  	{
  		rand = RandomNumbers.generator();
  	}
  
  // constructor
  	public BivariateUniformDistribution(Vec mu, Vec range)
  	{
  		this.mu = mu;
  		this.range = range;
  		rand = RandomNumbers.generator();
  	}

	// return a realization
  	public Vec realization()
  	{
    		double val[] = this.val;

    		for (int r=0; r<=1; r++)
      			val[r] = mu.elem(r)+range.elem(r)*(2.0*rand.nextDouble()-1.0);

    		return Vec.create(val);
  	}
}
