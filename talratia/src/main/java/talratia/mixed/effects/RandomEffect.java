/*
 * A random-effect parameter for one domain that starts at 0.0. Its name is u with the domain's
 * class definition as a subscript, and it is identified by that class definition. It keeps the
 * classifier and domain it belongs to and cannot be fixed.
 */
package talratia.mixed.effects;

import talratia.classification.Classifier;
import talratia.domain.DomainIF;
import talratia.parameters.Parameter;

import util.contract.PreCondition;
import util.name.Named;

public class RandomEffect extends Parameter {
	
	private final Classifier clf;
	
	private final DomainIF domain;
	
	public RandomEffect(Classifier clf, DomainIF domain) {
		super(name(domain), Double.valueOf(0.0));
		PreCondition.notNull("arg", domain);
		this.clf = clf;
		this.domain = domain;
	}

	private static final String name(DomainIF domain) {
		// name runs inside the super call, before the precondition; a null domain gets the name
		// "u" and is then rejected by the precondition.
		return domain == null ? "u" : "u<sub>" + domain.classDef() + "</sub>";
	}
	
	public DomainIF domain() {
		return domain;
	}
	
	public Classifier classifier() {
		return clf;
	}
	
	@Override
	public String toString() {
		return nameString() + "=" + value();
	}

	@Override
	public Named id() {
		return domain.classDef();
	}

	@Override
	public void update() {
		// nothing to be done
	}

	@Override
	public boolean isFixable() {
		return false;
	}

}
