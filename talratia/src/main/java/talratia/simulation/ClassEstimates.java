package talratia.simulation;

import talratia.classes.ClassDef;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collection;

/**
 * class estimates for a given domain (independent of other domains)
 */

public class ClassEstimates extends DomainEstimates
{
	private ClassDef cls;

	// no-arg constructor for externalizable
	public ClassEstimates()
	{
	}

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

	// writing method
	public void writeExternal(ObjectOutput out) throws IOException
	{
		super.writeExternal(out);
		out.writeObject(cls);
	}

	// input method
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		super.readExternal(in);
		cls = (ClassDef)in.readObject();
	}
}
