/*
 * Collects the replicate values of one estimator for one quantity and compares them index by index
 * with a truth Estimate. Every measure starts from error(), the value vector minus the truth
 * vector, or from that error divided by the truth. Coverage also uses the parallel variance
 * record. The three-argument add keeps the value, problem and variance lists the same length,
 * while the one-argument add grows only the values.
 */
package talratia.simulation;

import talratia.classes.ClassDef;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import matrix.Vec;

import util.concurrent.GuardedBy;
import util.contract.PreCondition;

/**
 * performance measures for estimates
 */

public class Estimate implements Serializable
{
	private final String name;
	private final ClassDef cls;

	private final List<Double> est;
	private final List<Boolean> problems;
	private Estimate truth;

	private final VarianceEstimate var;

  	@GuardedBy("this") private boolean calculateMeans = false;

	public static final long serialVersionUID = 190308L;

	// constructor
	public Estimate(String method, String model, ClassDef cls, Estimate truth)
	{
		this(method+"-"+model, cls, truth, null);
	}

	// constructor
	public Estimate(String name, ClassDef cls, Estimate truth, VarianceEstimate var)
	{
		this.name = name;
		this.cls = cls;
		this.truth = truth;
		// Only this constructor can supply a variance record, which the three-argument add and
		// coverageRate need.
		this.var = var;
		est = new ArrayList<Double> ();
		problems = new ArrayList<Boolean> ();
	}

	// constructor
	public Estimate(String name, Estimate truth)
	{
		this(name, null, truth, null);
	}

	// constructor
	public Estimate(String name)
	{
		this(name, null, new Truth(""), null);
	}


	// return class
	public ClassDef classDef()
	{
		return cls;
	}

	// return name
	public String name()
	{
		return name;
	}

	// add estimates
	public void add(double value)
	{
		est.add(value);
	}

	// add estimate with problem indicator and variance
	public void add(double value, boolean problem, double variance)
	{
		est.add(value);

		problems.add(problem);

		var.add(variance);
	}

	// true value
	public Estimate truth()
	{
		return truth;
	}

	// set true values
	public void setTruth(Estimate truth)
	{
		this.truth = truth;
	}

	// return value
	public Vec value()
	{
    		double val[] = new double[est.size()];
    
    		for (int k=0;k<est.size();k++)
      		val[k] = est.get(k);
      
    		Vec value = Vec.create(val);

		return value;
	}

	// return value
	public double value(int k)
	{
		return est.get(k);
	}

  	// return problem indicator
  	public boolean problem(int k)
  	{
	    	return problems.get(k);
  	}

  	// return problems
  	public List<Boolean> problems()
  	{
	    	return new ArrayList<Boolean> (problems);
  	}


	// set means indicator
  	public synchronized void setMeans(boolean means)
  	{
	    	calculateMeans = means;
  	}


	// error
	public Vec error()
	{
	    	PreCondition.notNull("arg",value(),truth);

		return value().minus(truth.value());
	}


	// relative error
	public Vec relativeError()
	{
		// Example: values (10,12) with truth (8,8) give error (2,4) and relative error (0.25,0.5),
		// so bias is 3, mse 10, and mare and relative bias 0.375.
		return error().dividedBy(truth.value());
	}

	// mean
  	public double mean()
  	{
		return value().mean();
  	}


	// measures

	// mean error
  	public double bias()
  	{
		return error().mean();
  	}

	// mean absolute relative error
	public double mare()
	{
    		return relativeError().abs().mean();
	}

	// mean squared error
	public double mse()
	{
    		return error().square().mean();
	}


	// relative root mean squared error
  	public double rrmse()
  	{
		double value = 0;

		// An empty estimate reports 0; for the example above the result is
		// sqrt((0.0625+0.25)/2)≈0.395.
		if (est.size()>0)
    			value = Math.sqrt(relativeError().square().mean());

		return value;
  	}

  	// relative bias
  	public double relativeBias()
  	{
    		return relativeError().mean();
  	}

	// coverage rate

  	public double coverageRate()
  	{
    		Vec std = var.value().sqrt();

    		// Builds the usual 95% normal interval, value ± 1.96·sd, per replicate: a value of 10
    		// with variance 4 spans [6.08, 13.92], which covers a truth of 8.
    		Vec lower = value().minus(std.prod(1.96));
    		Vec upper = value().plus(std.prod(1.96));

    		int covers = 0;

    		for (int k=0; k< est.size(); k++)
    		{
      			double trueValue = truth.get(k);

				if (trueValue>=lower.elem(k) && trueValue<=upper.elem(k))
	    				covers++;
    		}

    		// The share of replicates whose interval holds the truth; dim() equals the number of
    		// values.
    		return covers/(double)dim();
  	}


  

	// value from vector
	public double get(int k)
	{
		return est.get(k);
	}

	// return last value
	public double getLast()
	{
		// Fails on an empty estimate, since index −1 is out of range.
		return get(est.size()-1);
	}


	// size
	public int size()
	{
		return est.size();
	}

	// dimension
	public int dim()
	{
		return size();
	}

    	// string representation
    	public String toString()
    	{
      		StringBuffer s = new StringBuffer();

		assert est!=null;
		assert truth!=null;

      		for (int k=0;k<dim();k++)
			s.append("value "+k+":"+get(k)+" true="+truth.get(k));

      		return s.toString();
    	}

}
