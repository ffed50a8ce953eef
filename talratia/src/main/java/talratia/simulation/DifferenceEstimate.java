/*
 * Presents the elementwise difference of two estimates as a read-only Estimate, computed on each
 * read. Its truth is itself the difference of the two truths.
 */
package talratia.simulation;

import matrix.Vec;

import util.contract.PreCondition;

/**
 * compute estimate differences
 */

public class DifferenceEstimate extends Estimate
{
  	private final Estimate est1;
  	private final Estimate est2;
  
  // constructor
  	public DifferenceEstimate(String name, Estimate est1, Estimate est2)
  	{
  		super(name, est1.classDef(), truth(name,est1,est2), null);
  		this.est1 = est1;
  		this.est2 = est2;
  	}
  
  // true value of difference
  	public static Estimate truth(String name, Estimate est1, Estimate est2)
  	{
  		// Recurses on the truths; a null truth on the first estimate yields a null truth for the
  		// difference.
  		if (est1.truth()!=null)
  			return new DifferenceEstimate(name,est1.truth(),est2.truth());
  		else return null;
  	}
  
  // return value
  	public Vec value()
  	{
    		double val[] = new double[est1.size()];
        PreCondition.checkR(est1.size()==est2.size(),"sizes incompatible");

      		// Example: values (3,5) and (1,2) give (2,3).
      		for (int k=0;k<est1.size();k++)
  			val[k] = est1.get(k)-est2.get(k);

    		return Vec.create(val);
  	}
  
  // return value
  	public double get(int k)
  	{
  		return est1.get(k)-est2.get(k);
  	}

  // add value
  	public void add(double value)
  	{
      		// Values come only from the wrapped estimates, so appending is refused.
      		throw new IllegalAccessError("add not allowed");
  	}

  // return size
  public int size()
  {
      		return est1.size();
  }
}
