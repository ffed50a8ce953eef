/*
 * Keeps one ClassEstimates for each pair of a class and a non-empty domain set. Each is tied to
 * the matching entry of an optional truth group so that errors can later be measured. add routes
 * incoming per-domain estimates into every pair whose class matches and whose set holds the
 * domain. marb, mare and rrmse then read one measure per class for a chosen domain set into a
 * vector ordered like the class collection.
 */
package talratia.simulation;

import talratia.classes.ClassDef;
import talratia.domain.DomainIF;
import talratia.domain.DomainVec;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.Vec;

/**
 * estimate results for class and domain combinations
 */

public class ClassEstimateGroup implements Serializable
{
	private final Collection<? extends ClassDef> classes;

	private final Map<Key,ClassEstimates> estimates;	

	public static final long serialVersionUID = 190308L;

	// constructor
	public ClassEstimateGroup(String name, Collection<? extends ClassDef> cls, List<Set<ClassDef>> domains, 
		ClassEstimateGroup truth)
	{
		classes = cls;

		estimates = new HashMap<Key,ClassEstimates> ();

		for (ClassDef clss : classes)
		{
			for (Set<ClassDef> domainSet : domains)
			{
				// Empty domain sets get no entry, so lookups for them return null.
				if (domainSet.size()==0)
					continue;

				Key key = new Key(clss, domainSet);

				// With a truth group, each entry is linked to the truth entry under the same class
				// and domain set; without one it is created with a null truth.
				estimates.put(key, new ClassEstimates(name, clss, domainSet, 
					truth==null?null:truth.estimates(clss, domainSet)));
			}
		}
	}

	// class key
	private class Key implements Serializable
	{
		private final ClassDef cls;
		private final Set<ClassDef> domainSet;

		public static final long serialVersionUID = 190308L;

		// constructor
		public Key(ClassDef cls, Set<ClassDef> domainSet) 
		{
			this.cls = cls;
			this.domainSet = domainSet;
		}

		// equality
		public boolean equals(Object arg) 
		{
			if (this==arg) return true;
			if (arg==null || arg.getClass()!=getClass()) return false;
			Key argv = (Key)arg;
			boolean equals = true;
			equals &=  cls.equals(argv.cls);
			equals &=  domainSet.equals(argv.domainSet);
			return equals;
		}

		// is key for given domain?
		public boolean contains(DomainIF domain)
		{
			return domainSet.contains(domain.classDef());
		}

		// is key for given class
		public boolean contains(ClassDef cls)
		{
			return this.cls.equals(cls);
		}

    		// string representation
    		public String toString()
    		{
    			return "key{"+cls+","+domainSet+"}";
		}

    		// hash code
    		public int hashCode()
    		{
    			// The constant hash gives every key the same value, so map lookups are decided by
    			// equals alone.
    			return 0;
		}
	}

	// return estimates for given class and domains
	public ClassEstimates estimates(ClassDef classDef, Set<ClassDef> domains)
	{
		return estimates.get(new Key(classDef, domains));
	}

	// add estimates
	public void add(ClassDef cls, DomainVec<Double> est, DomainVec<Double> var)
	{
		for (DomainIF domain : est.domains())
		{
			add(cls, domain.classDef(), est.get(domain), var.get(domain));
		}
	}

	// add estimate and variance for given classes
	private void add(ClassDef cls, ClassDef domain, double est, double var)
	{
		// Scans all keys rather than looking one up, because one domain can belong to many sets:
		// for class A with sets {d1,d2} and {d1}, an estimate for d1 lands in both. Every value is
		// recorded with its problem flag false.
		for (Key key : estimates.keySet())
		{
			if (key.contains(cls) && key.domainSet.contains(domain))
				estimates.get(key).get(domain).add(est, false, var);
		}
	}

	// compute marbs
	public Vec marb(Set<ClassDef> domains)
	{
		double marb[] = new double[classes.size()];
		int ind = 0;

		for (ClassDef cls : classes)
		{
			ClassEstimates estCl = estimates(cls, domains);

			// Classes with no entry for these domains are skipped without advancing ind, which
			// leaves the trailing slots at 0; entries holding no values also stay 0.
			if (estCl == null)
				continue;

			if (estCl.size()>0)
				marb[ind] = estCl.marb();

			ind++;
		}

		return Vec.create(marb);
	}

	// compute mares
	public Vec mare(Set<ClassDef> domains)
	{
		double mare[] = new double[classes.size()];
		int ind = 0;

		for (ClassDef cls : classes)
		{
			ClassEstimates estCl = estimates(cls, domains);

			if (estCl == null)
				continue;

			if (estCl.size()>0)
				mare[ind] = estCl.mare();

			ind++;
		}

		return Vec.create(mare);
	}

	// compute rrmses
	public Vec rrmse(Set<ClassDef> domains)
	{
		double rrmse[] = new double[classes.size()];
		int ind = 0;

		for (ClassDef cls : classes)
		{
			ClassEstimates estCl = estimates(cls, domains);

			if (estCl == null)
				continue;

			if (estCl.size()>0)
				rrmse[ind] = estCl.rrmse();

			ind++;
		}

		return Vec.create(rrmse);
	}
}
