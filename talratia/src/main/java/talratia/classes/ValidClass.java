/*
 * Stands for a default class that binds no variable. All instances are equal, hash to 0 and report
 * index 0, and every set lookup returns the same NullSet whatever name is asked.
 */
package talratia.classes;

import talratia.data.DatasetIF;
import talratia.data.NullVariable;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import matrix.VectorIF;

import util.lists.CounterList;

@SuppressWarnings("serial")
public class ValidClass extends ClassDef {

	private final ValueSet set;

	public ValidClass() {
		set = new NullSet();
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("[");
		s.append("default classification");
		s.append("]");
		return s.toString();
	}

	@Override
	public boolean equals(Object arg) {
		boolean equals = this == arg;
		if (!equals) {
			if (arg != null && arg.getClass() == getClass())
				equals = true;
			else
				equals = false;
		}
		return equals;
	}

	@Override
	public int hashCode() {
		return 0;
	}

	@Override
	public int index() {
		return 0;
	}

	/**
	 * There is no variable to rebind, so the same instance serves any dataset.
	 */
	@Override
	public ClassDef forData(DatasetIF data) {
		return this;
	}

	@Override
	public List<Integer> observationsInData(DatasetIF data) {
		// Passes dim() - 1 to CounterList instead of selecting rows by any test against a set.
		return new CounterList(data.dim() - 1);
	}

	@Override
	public ValueSet set(String varname) {
		return set;
	}

	@Override
	public List<VectorIF> variables() {
		// A fresh NullVariable is made on each call, so the list has one entry that stands for no
		// real variable.
		return Collections.singletonList(new NullVariable());
	}

	@Override
	public Set<ClassDef> classes() {
		return Collections.singleton((ClassDef) this);
	}

	@Override
	public ValueSet set() {
		return set;
	}

	@Override
	public String toLabelString() {
		return "valid";
	}

}
