/*
 * Draws two-dimensional normal vectors as mu + L·eps. Here eps holds two independent standard
 * normals from the shared generator, and L is a Cholesky factor of the covariance, built once in
 * the constructor.
 */
package talratia.simulation;

import java.util.Random;

import matrix.Matrix;
import matrix.SingularException;
import matrix.Vec;

/**
 * bivariate normal distribution
 */

public class BivariateNormalDistribution
{
    private final String name;
    private final String prefix;
    private Vec mu;
    private Matrix chol;

    private final Random rand;

    private final double val[] = new double[2];
    private final double eps[] = new double[2];
    
 // constructor for loading
 	public BivariateNormalDistribution(String name, String prefix)
 	{
 		this.name = name;
 		this.prefix = prefix;
 		rand = RandomNumbers.generator();
 	}
  
  // constructor
    public BivariateNormalDistribution(Vec mu, Matrix cov)
        throws SingularException
    {
        this.mu = mu;
        this.name = "";
        this.prefix = "";
        // A zero-trace covariance is kept as the factor without Cholesky decomposition.
        if (cov.trace()==0.0)
        	chol = cov;
        else chol = cov.cholesky();
        rand = RandomNumbers.generator();
    }
    
	// return a realization
  	public Vec realization()
  	{
    		double eps[] = this.eps;
    		eps[0] = rand.nextGaussian();
    		eps[1] = rand.nextGaussian();

    		final double val[] = this.val;

    		// Example: mu=(1,2), L=[[2,0],[0.5,1]] and eps=(0.3,-1) give val=(1+0.6+0,
    		// 2+0.15-1)=(1.6,1.15).
    		for (int r=0; r<=1; r++)
      			val[r] = mu.elem(r) + chol.elem(r,0)*eps[0] + chol.elem(r,1)*eps[1];

    		return Vec.create(val);
  	}
}
