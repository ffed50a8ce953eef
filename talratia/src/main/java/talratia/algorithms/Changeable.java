package talratia.algorithms;

import java.io.Serializable;

import matrix.Vec;

import util.name.Named;

/**
 * Changes of parameters are represented as vectors or scalars.
 */
public interface Changeable <T> extends Named, Serializable, Cloneable {
	
	/**
	 * Clones this change.
	 */
	Changeable<Double> clone() throws CloneNotSupportedException;
	
	/**
	 * The maximum of the absolute changes.
	 */
	double absolute();
	
	/**
	 * Appends the change c2 to this.
	 */
	Changeable<Vec> append(Changeable<?> c2);
	
	/**
	 * Adds an element.
	 */
	void add(Changeable c);
	
	/**
	 * Returns the number of elements.
	 */
	int dim(); 
	
	/**
	 * Returns the scalar at index; a scalar returns itself for any index.
	 */
	Changeable<Double> elem(int index);
	
	/**
	 *  No change happened since the update.
	 */
	void ignore();
		
	/**
	 *  A change happened since the update.
	 */
	void use();
	
	/**
	 * Whether this change is ignored.
	 */
	boolean isIgnored();
		
	/**
	 * Human-readable name of the change or of its elements.
	 */
	public String nameString();
	
	/**
	 * The maximum of the relative changes.
	 */
	double relative();
	
	/**
	 * Percent changes.
	 */
	double rpc();

	/**
	 * Sets a new current value; the previous current value becomes the old one.
	 */
	void update(T value);
	
	/**
	 * Renames this change or all of its elements.
	 */
	void setName(String string);

	/**
	 * Scalars are marked ignored; vectors lose their elements.
	 */
	void clear();
	
	/**
	 * Value before the last update.
	 */
	T old();
	
	T current();
}
