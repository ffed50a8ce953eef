/*
 * Holds one Estimate per domain class, each with its own variance record, found through a
 * class-keyed map while a list keeps the domain order. Truth comes from a matching truth group or,
 * when none is given, from zero-valued truths, so errors equal the estimates. Each replicate
 * enters through add, which spreads values and squared standard errors over the domains. subset
 * regroups the same Estimate objects, so values added through either view appear in both.
 */
package talratia.simulation;

import talratia.classes.ClassDef;
import talratia.domain.Domain;
import talratia.domain.DomainVec;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import util.contract.PreCondition;

/**
 * domain estimates for several domains
 */

public class DomainEstimates extends EstimateGroup implements Externalizable
{
	private Map<ClassDef,Estimate> estimates;
	private List<ClassDef> domains;

	// constructor 
	private DomainEstimates(String name, Collection<Estimate> estimateSet)
	{
		// The base group rejects an empty collection, so at least one domain is needed. This
		// constructor leaves domains unset, so each caller assigns it afterwards.
		super(name, estimateSet);

		this.estimates = new HashMap<ClassDef,Estimate> ();

		for (Estimate estimate : estimateSet)
		{
			PreCondition.notNull("arg", estimate, estimate.classDef());
			// A repeated class keeps only the last estimate in the map.
			estimates.put(estimate.classDef(), estimate);
		}
	}

	// no-arg constructor for externalizable
	public DomainEstimates()
	{
	}

	// constructor
	public DomainEstimates(String name, Collection<ClassDef> domains, DomainEstimates truth)
	{
		this(name, estimates(name, domains, truth));

		this.domains = new ArrayList<ClassDef> (domains);
	}

	// fill in estimates
	private static Collection<Estimate> estimates(String name, Collection<ClassDef> domains, 
		DomainEstimates truth)
	{
		List<Estimate> estimates = new ArrayList<Estimate> ();

		for (ClassDef domain : domains)
		{
			// With no truth group, the truth reports zeros as long as the estimate, so error()
			// returns the raw estimates.
			if (truth==null)
			{
				// populate a convenient truth structure for those with missing truth values

				Estimate est = new Estimate(name, domain, null, new VarianceEstimate(name, domain));
				Estimate missingTruth = new ConvenientTruth(est);

				est.setTruth(missingTruth);

				estimates.add(est);

				continue;
			}

			assert truth.get(domain)!=null: name+domain;

			estimates.add(new Estimate(name, domain, truth.get(domain), new VarianceEstimate(name, domain)));
		}

		return estimates;
	}

	// add domain estimates
	public void add(DomainVec<Double> domainEstimates, DomainVec<Boolean> problems, 
		DomainVec<Double> stdEstimatesArg)
	{
		// Without standard errors the estimates themselves are used as them, so an estimate of 4
		// records variance 16; a missing entry gives NaN.
		DomainVec<Double> stdEstimates = stdEstimatesArg==null?domainEstimates:stdEstimatesArg;

		PreCondition.notNull("arg", domainEstimates, stdEstimates);

		for (ClassDef domain : domains)
		{
			if (domain == null)
				continue;

			// A listed domain with no estimate stops the run after logging.
			if (get(domain)==null)
			{
				ErrorLogger.log("Domain not found:"+domain);
				throw new DontContinueException();
			}

			PreCondition.notNull("arg", domainEstimates, stdEstimates);

			double std = stdEstimates.get(domain)==null ? Double.NaN : stdEstimates.get(domain);
			double var = std*std;

			// Domains absent from this replicate's estimates are skipped and add nothing to any
			// list.
			if (domainEstimates.containsKey(domain))
				get(domain).add(domainEstimates.get(domain), problems.get(domain), var);
		}
	}

	// size
	public int size()
	{
		return estimates.size();
	}

	// return domains
	public Set<ClassDef> domains()
	{
		return new HashSet<ClassDef> (domains);
	}

	// return estimates for given domain
	public Estimate get(ClassDef domain)
	{
		return estimates.get(domain);
	}

	// return domain estimates subgroup for given domains
	public DomainEstimates subset(String name, Collection<ClassDef> domains)
	{
		List<Estimate> estimates = new ArrayList<Estimate> ();

		// A domain without an estimate here puts null into the list, which fails the not-null
		// check in the private constructor.
		for (ClassDef domain : domains)
			estimates.add(get(domain));

		DomainEstimates subset = new DomainEstimates(name, estimates);
		subset.domains = new ArrayList<ClassDef> (domains);

		return subset;
	}

	// return domain MSE vectors
	public DomainVec<Double> mseVec()
	{
		DomainVec<Double> mse = new DomainVec<Double> ("mse");

		for (ClassDef domain : domains)
		{
			Estimate  est = get(domain);

			// Domains without an estimate are left out of the vector.
			if (est != null)
				mse.put(new Domain(domain.nameString(), domain), est.mse());
		}

		return mse;
	}

	// return as string
	public String toString()
	{
		StringBuilder s = new StringBuilder();

		for (ClassDef domain : domains)
		{
			s.append("domain "+domain.index()+":"+get(domain).toString());
		}

		return s.toString();
	}

	// writing method
	public void writeExternal(ObjectOutput out) throws IOException
	{
		// The base state, then the map and the domains.
		super.writeExternal(out);
		out.writeObject(estimates);
		out.writeObject(domains);
	}

	// input method
	@SuppressWarnings("unchecked")
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		// Reads in the order writeExternal writes: base state, then map, then domain list.
		super.readExternal(in);
		estimates = (Map<ClassDef,Estimate>)in.readObject();
		domains = (List<ClassDef>)in.readObject();
	}
}
