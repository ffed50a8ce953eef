/*
 * Defines a class as one variable, referenced by name, together with a set of values that variable
 * may take. indicator marks the dataset rows whose value falls in the set. forData rebinds the
 * class to another dataset's variable of the same name, keeping the set and the label. Equality
 * and lookups go by the stored name rather than the variable object, because the variable itself
 * is not serialized.
 */
package talratia.classes;

import talratia.classification.Classifier;
import talratia.classification.NullClassifier;
import talratia.data.DatasetIF;
import talratia.data.NullVariable;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import matrix.BVec;
import matrix.StringValue;
import matrix.Vec;
import matrix.VectorIF;

import util.contract.PreCondition;

@SuppressWarnings("serial")
public class SingleClass extends ClassDef implements Serializable, Cloneable {

	/**
	 * Transient, so it is null after deserialization; varName keeps the name-based methods usable
	 * then.
	 */
	private final transient VectorIF var;
	private final String varName;
	private final ValueSet set;
	public static final long serialVersionUID = 190308L;

	public SingleClass() {
		super(new NullClassifier());
		var = new NullVariable();
		varName = var.nameString();
		set = (new NullSet());
	}

	public SingleClass(VectorIF var, ValueSet value) {
		super(new NullClassifier());
		PreCondition.notNull("arg", var, value);
		this.var = var;
		varName = var.nameString();
		set = value;
	}

	public SingleClass(Classifier clf, VectorIF var, ValueSet value) {
		super(clf);
		PreCondition.notNull("arg", var, value);
		this.var = var;
		varName = var.nameString();
		set = value;
	}

	public SingleClass(VectorIF var, int value) {
		this(var, new OneElement(Integer.valueOf(value)));
	}

	public SingleClass(VectorIF var, Number value) {
		this(var, new OneElement(value));
	}

	public SingleClass(VectorIF var, String value) {
		this(var, new OneElement(new StringValue(value)));
	}

	@Override
	public ValueSet set() {
		return set;
	}

	public VectorIF variable() {
		return var;
	}

	/**
	 * Tests row k of the dataset's variable with this name against the set. For a set holding only
	 * 2 and values 1, 2, 3, the result is false, true, false.
	 */
	public BVec indicator(DatasetIF data) {
		boolean[] bdata = new boolean[data.dim()];
		Vec vec = data.variable(varName).toVec();
		for (int k = 0; k < data.dim(); k++) {
			bdata[k] = set().containsNumber(vec.elem(k));
		}
		return new BVec(bdata);
	}

	@Override
	public ValueSet set(String arg) {
		// Answers only for this class's own variable name; any other name gets a new NullSet.
		return varName.equals(arg) ? set() : (new NullSet());
	}

	@Override
	public List<VectorIF> variables() {
		return Collections.singletonList(var);
	}

	@Override
	public boolean equals(Object arg) {
		boolean equals = this == arg;
		if (!equals) {
			if (arg != null && arg.getClass() == getClass()) {
				SingleClass argv = (SingleClass) arg;
				equals = (argv.varName.equals(varName) && set.equals(argv.set));
			} else
				equals = false;
		}
		return equals;
	}

	@Override
	public int hashCode() {
		// Uses the set alone, which stays consistent with equals because equal instances have
		// equal sets.
		return set.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("");
		// var is null after deserialization, and then only the set is printed.
		if (var != null) {
			s.append(var.nameString());
			s.append("=");
		}
		s.append(set.toString());
		s.append("");
		return s.toString();
	}

	@Override
	public Set<ClassDef> classes() {
		return Collections.singleton((ClassDef) this);
	}

	@Override
	public ClassDef forData(DatasetIF data) {
		if (!data.contains(varName))
			throw new IllegalArgumentException("Data does not contain "+varName);
		// The two-argument constructor gives the new instance a NullClassifier, so this instance's
		// classifier is not carried over; only the set and the label are.
		SingleClass cls = new SingleClass(data.variable(varName), set);
		cls.setLabel(label());
		return cls;
	}

	@Override
	public SingleClass clone() throws CloneNotSupportedException {
		return (SingleClass) super.clone();
	}

	@Override
	public String toLabelString() {
		return set.toString();
	}

}
