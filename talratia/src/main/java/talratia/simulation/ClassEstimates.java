package talratia.simulation;

import talratia.classes.ClassDef;

import java.util.Collection;

/**
 * class estimates for a given domain (independent of other domains)
 */

public class ClassEstimates extends DomainEstimates
{
	private final ClassDef cls;

	// constructor
	public ClassEstimates(String name, ClassDef cls, Collection<ClassDef> domains, ClassEstimates truth)
	{
		// Truth may be null, which gives each domain a zero truth.
		super(name, domains, truth);
		this.cls = cls;
	}

	// add estimate
	public void add(ClassDef domain, double est)
	{
		get(domain).add(est);
	}

	// return class
	public ClassDef classDef()
	{
		return cls;
	}
}
