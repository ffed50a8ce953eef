/*
 * Summarises a collection of Estimates, such as one per domain, into single numbers by taking the
 * mean or median over estimates of each one's own measure. Methods differ in how they count empty
 * estimates: mare, marb, marbMd, mean, min, max and absmean drop them, while mse, rrmse, mareVec
 * and the coverage methods keep them. Externalization stores the name and then the collection, in
 * that order.
 */
package talratia.simulation;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.Collection;

import matrix.Vec;

import util.contract.PreCondition;

/**
 * multiple estimates for a class, measure across them
 */

public class EstimateGroup implements Externalizable
{
	private String name;
	private Collection<Estimate> estimates;
	
  // for externalizable
  	public EstimateGroup() 
  	{
  	} 
	
  // constructor
  	public EstimateGroup(String name, Collection<Estimate> estimates)
  	{
		// Every measure divides by or indexes into this collection, so it must hold at least one
		// estimate.
		PreCondition.checkR(estimates!=null && estimates.size()>0, "no estimates");
    		this.name = name;
    		this.estimates = estimates;
  	}
  
  // return list of estimates
  	public Collection<Estimate> estimates()
  	{
    		return estimates;
  	}

	// average relative error
	public double mare()
	{
    		double n = 0;
		double sum = 0;

    		for (Estimate estimate : estimates)
    		{
      			if (estimate.size()>0)
      			{
				sum += Math.abs(estimate.mare());
				n++;
      			}
    		}

    		// Averages only over non-empty estimates; with none, 0/0 gives NaN.
    		return sum/n;
	}
	
  	// pooled mse
  	public double mse()
  	{
    		double sum = 0;

    		for (Estimate estimate : estimates)
      		sum += estimate.mse();

    		// Divides by the full count, including estimates without values.
    		return sum/estimates.size();
  	}

  	// average rrmse
  	public double rrmse()
  	{
   		double rr[] = new double[estimates.size()];

    		int ind = 0;

    		// Empty estimates enter as 0, because Estimate.rrmse returns 0 for them.
    		for (Estimate estimate : estimates)
     			rr[ind++] = estimate.rrmse();

    		return Vec.create(rr).mean();
  	}

  	// median rrmse
  	public double rrmseMd()
  	{
   		double rr[] = new double[estimates.size()];

    		int ind = 0;

    		for (Estimate estimate : estimates)
     			rr[ind++] = estimate.rrmse();

    		return Vec.create(rr).median();
  	}

  	// average CR
  	public double crMean()
  	{
   		double cr[] = new double[estimates.size()];

    		int ind = 0;

    		// Each coverage rate is the share of that estimate's replicates whose 95% interval
    		// holds the truth.
    		for (Estimate estimate : estimates)
     			cr[ind++] = estimate.coverageRate();

    		return Vec.create(cr).mean();
  	}


   	// median CR
  	public double crMedian()
  	{
   		double cr[] = new double[estimates.size()];

    		int ind = 0;

    		for (Estimate estimate : estimates)
     			cr[ind++] = estimate.coverageRate();

    		return Vec.create(cr).median();
  	}

  // MARE vector
  	public Vec mareVec()
  	{
    		Vec sum = null;

    		for (Estimate estimate : estimates)
    		{
      			Vec elem = estimate.relativeError().abs();

			// Sums absolute relative-error vectors elementwise, so all must share one length;
			// (0.1,0.3) and (0.3,0.1) average to (0.2,0.2). The non-empty collection ensures sum
			// is set before scaling.
			if (sum == null)
				sum = elem;
			else sum = sum.plus(elem);
    		}

    		return sum.prod(1.0/estimates.size());
  	}
  
  // mean arb
  	public double marb()
  	{
   		double arb[] = new double[estimates.size()];

    		int ind =  0;

    		for (Estimate estimate : estimates)
    		{
      			if (estimate.size()>0)
				arb[ind++] = Math.abs(estimate.relativeBias());
    		}

    		// Only ind slots were filled, so the copy drops the trailing zeros left by skipped
    		// estimates: relative biases 0.2 and −0.4 plus one empty estimate give
    		// (0.2+0.4)/2=0.3, not 0.2.
    		return Vec.create(Arrays.copyOf(arb, ind)).mean();
  	}

  // median arb
  	public double marbMd()
  	{
   		double arb[] = new double[estimates.size()];

    		int ind =  0;

    		for (Estimate estimate : estimates)
    		{
      			if (estimate.size()>0)
				arb[ind++] = Math.abs(estimate.relativeBias());
    		}

    		return Vec.create(Arrays.copyOf(arb, ind)).median();
  	}

  // mean of means
  	public double mean()
  	{
   		double av[] = new double[estimates.size()];

    		int ind =  0;

    		for (Estimate estimate : estimates)
    		{
      			if (estimate.size()>0)
				av[ind++] = estimate.mean();
   		}

    		return Vec.create(Arrays.copyOf(av, ind)).mean();
  	}

   // min mean
  	public double min()
  	{
   		double av[] = new double[estimates.size()];

    		int ind =  0;

    		for (Estimate estimate : estimates)
    		{
      			if (estimate.size()>0)
				av[ind++] = estimate.mean();
   		}

    		// Smallest replicate mean among the non-empty estimates.
    		return Vec.create(Arrays.copyOf(av, ind)).min();
  	}

   // max mean
  	public double max()
  	{
   		double av[] = new double[estimates.size()];

    		int ind =  0;

    		for (Estimate estimate : estimates)
    		{
      			if (estimate.size()>0)
				av[ind++] = estimate.mean();
   		}

    		return Vec.create(Arrays.copyOf(av, ind)).max();
  	}

  // mean of absolute means
  	public double absmean()
  	{
   		double av[] = new double[estimates.size()];

    		int ind =  0;

    		for (Estimate estimate : estimates)
    		{
      			if (estimate.size()>0)
				av[ind++] = Math.abs(estimate.mean());
   		}

    		return Vec.create(Arrays.copyOf(av, ind)).mean();
  	}

  // dimension
  	public int dim()
  	{
    		int dim = 0;

    		// Returns the dimension of the last estimate iterated; the others are not consulted.
    		for (Estimate estimate : estimates)
      		dim = estimate.dim();

    		return dim;
  	}

   
  // name
  	public String name()
  	{
    		return name;
  	}

  // writing method
    public void writeExternal(ObjectOutput out) throws IOException
    {
        out.writeUTF(name);
        out.writeObject(estimates);
    }

  // input method
    @SuppressWarnings("unchecked")
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        // Reads fields in the order writeExternal wrote them.
        name = in.readUTF();
        estimates = (Collection<Estimate>)in.readObject();
    }
}
