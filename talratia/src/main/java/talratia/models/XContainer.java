package talratia.models;

import talratia.regression.AuxiliaryVariable;

import java.io.Serializable;
import java.util.Set;

/**
 * Set of auxiliary variables that can be iterated and looked up by name.
 */
public interface XContainer extends Serializable, Iterable<AuxiliaryVariable> {

	/**
	 * Get all variables.
	 */
	public Set<AuxiliaryVariable> getX();

	/**
	 * True, if this XContainer contains a variable given by this name.
	 */
	public boolean contains(String name);

	/**
	 * Number of variables.
	 */
	public int size();
}
