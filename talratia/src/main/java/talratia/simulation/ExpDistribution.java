/*
 * Builds a random discrete distribution over D categories. Its weights are exp of uniform draws
 * between min and max, normalised once in the constructor. realization samples category indices by
 * inverting the cumulative probabilities.
 */
package talratia.simulation;

import java.io.Serializable;
import java.util.Random;

import matrix.Vec;

import util.contract.PostCondition;
import util.contract.PreCondition;

/**
 * exponential weighted discrete distribution
 */

public class ExpDistribution implements DiscreteDistributionIF, Serializable
{
	private int domains;

	private double min;
	private double max;

	private Vec probabilities, cumulativeProbabilities;

	private final Random rand;

	public static final long serialVersionUID = 190308L;
  
  // constructor
  	public ExpDistribution(int D, double min, double max)
  	{
		// D must be positive and max above min; the largest weight ratio is then at most
		// e^(max−min).
		PreCondition.checkR(D>0 && max>min,"arguments");
		domains = D;

		this.min = min;
		this.max = max;

		rand = RandomNumbers.generator();

    		new ProbabilityCalculator().run();
  	}
	
 // constructor for loading
 	public ExpDistribution(String name, String prefix)
 	{
 		rand = RandomNumbers.generator();
 	}

  // probability calculator
  	private class ProbabilityCalculator implements Runnable
  	{
    		public void run()
    		{
	    		PreCondition.checkR(domains>0,"Number of domains<=0");

	    		double val[] = new double[domains];

	    		for (int d=0;d<domains;d++)
	    		{
				// Example with D=2: draws 0 and ln 3 give weights 1 and 3, probabilities 0.25 and
				// 0.75, and cumulative values 0.25 and 1.0.
				double uni = min+(max-min)*rand.nextDouble();
	      			val[d] = Math.exp(uni);
	    		}

	    		// convert to discrete distribution
	    		double sum = Vec.create(val).sum();

				assert sum>0;

	    		double cum[] = new double[domains];

	    		for (int d=0;d<domains;d++)
	    		{
	      			val[d] /= sum;
	      			cum[d] = (d>0?cum[d-1]:0)+val[d];
	    		}

	    		// Forcing the last cumulative value to exactly 1 absorbs rounding in the running
	    		// sum, which the postcondition below checks with ==.
	    		cum[domains-1] = 1.0;

	    		probabilities = Vec.create(val);
	    		cumulativeProbabilities = Vec.create(cum);

      			PostCondition.checkR(cumulativeProbabilities.min()>=0.0 && cumulativeProbabilities.max()==1.0,"cumulative probability out of range");

      			PostCondition.checkR(probabilities.min()>=0.0 && probabilities.max()<=1.0,"probability out of range");

      			PostCondition.checkR(Math.abs(probabilities.sum().doubleValue()-1.0)<1.0e-8, "sum of probabilities!=1");
    		}
  	}

	// probabilities vector
  	public Vec probabilities()
  	{
    		return probabilities;
  	}

	// return index of realization
  	public int realization()
  	{
    		double q = rand.nextDouble();
    
    		// Returns the first category whose cumulative probability reaches q, with the last
    		// index as the default. In the example above, q=0.4 gives 1 and q=0.2 gives 0.
    		int value = domains-1;

		for (int cl=0;cl<domains;cl++)
		{
      			if (q<=cumulativeProbabilities.elem(cl))
      			{
        			value = cl;
        			break;
      			}
		}

		return value;
  	}
}
