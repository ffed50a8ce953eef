/*
 * Static helpers building ChangeScalar and ChangeVec objects from names with old and new values;
 * the vector variants make one scalar element per coordinate.
 */
package talratia.algorithms;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import matrix.Vec;

/**
 * Creates scalar and vector changes.
 */
public class ChangeFactory implements Serializable {
	public static final long serialVersionUID = 190308L;
		
	public static Changeable<Vec> create(String name) {
		return new ChangeVec(name);
	}
	
	public static Changeable<Vec> create(List<String> names, Vec old, Vec val) {
		return new ChangeVec(names, old, val);
	}
	
	public static Changeable<Vec> create(String name, Vec old, Vec newValue) {
		// Every element gets the same name; the element count comes from old, and ChangeVec
		// rejects a newValue of another dimension.
		return new ChangeVec(Collections.nCopies(old.dim(), name), old, newValue);
	}
	
	public static Changeable<Vec> createVec(String name, double old, double newValue) {
		return new ChangeVec(name, Vec.create(new double[]{old}),Vec.create(new double[]{newValue}));
	}
	
	
	public static Changeable<Double> create(String name, double old, double newValue) {
		return new ChangeScalar(name, old, newValue);		
	}
	
	public static Changeable<Double> create(double old, double newValue) {
		return create("", old, newValue);
	}

	/**
	 * Wraps the scalar in a one-element vector change that holds the same object.
	 */
	public static Changeable create(Changeable<Double> scalar) {
		return new ChangeVec(scalar);
	}

}
