/*
 * Holds registered expectations in two lists, one for those with a target type and one for those
 * without. It runs those whose target state matches a given state. Targetless ones run with a null
 * argument. Targeted ones are filtered per component by state and by instance-of their type, then
 * run through tryExecute. Entries stay registered after running, so a later execute with the same
 * state runs them again.
 */
package util.tests;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import util.concurrent.GuardedBy;
import util.lists.Acceptable;
import util.lists.SubList;

public class Expectations implements Serializable {

    @GuardedBy("this")
    private final List<TargetedExpectation<?>> targeted = new ArrayList<TargetedExpectation<?>>();

    @GuardedBy("this")
    private final List<SimpleExpectation> targetless = new ArrayList<SimpleExpectation>();

    /**
     * Anything that is not a SimpleExpectation must be a TargetedExpectation, or the cast throws
     * ClassCastException.
     */
    public void add(Expectation command) {
	if (command instanceof SimpleExpectation) {
	    add(SimpleExpectation.class.cast(command));
	} else {
	    add(TargetedExpectation.class.cast(command));
	}
    }

    public synchronized void add(SimpleExpectation command) {
	targetless.add(command);
    }

    public synchronized void add(TargetedExpectation command) {
	targeted.add(command);
    }

    public synchronized void execute(final TargetState state) {
	if (targetless.size() > 0) {
	    for (SimpleExpectation expectation : simpleExpectations(state))
		expectation.execute(null);
	}
    }

    private synchronized List<TargetedExpectation<?>> expectations(final TargetState state, final Object target) {
	List<TargetedExpectation<?>> forState = new ArrayList<TargetedExpectation<?>>();
	// A null target matches nothing and leaves the list empty.
	if (target != null)
	    forState = new SubList<TargetedExpectation<?>>(targeted).use(new Acceptable<TargetedExpectation<?>>() {
		@Override
		public boolean accept(TargetedExpectation<?> command) {
		    boolean accept = true;
		    // TargetState does not override equals, so states match only when they are the same
		    // instance.
		    accept &= command.targetState().equals(state);
		    accept &= command.isTarget(target);
		    return accept;
		}
	    });
	return forState;
    }

    private synchronized List<SimpleExpectation> simpleExpectations(final TargetState state) {
	return new SubList<SimpleExpectation>(targetless).use(new Acceptable<SimpleExpectation>() {
	    @Override
	    public boolean accept(SimpleExpectation command) {
		return command.targetState().equals(state);
	    }
	});
    }

    public void execute(TargetState state, Object... targetComponents) {
	for (SimpleExpectation command : simpleExpectations(state))
	    command.execute(null);
	for (Object target : targetComponents) {
	    for (TargetedExpectation<?> command : expectations(state, target)) {
		command.tryExecute(target);
	    }
	}
    }

    public synchronized int size() {
	return targeted.size() + targetless.size();
    }

    @Override
    public synchronized String toString() {
	return targeted.toString() + targetless.toString();
    }

    public synchronized <T> TargetedExpectation<T> get(TargetState state, Class<T> targetType) {
	TargetedExpectation<T> found = null;
	// A later match overwrites an earlier one, so the last registered expectation for the state
	// and type wins. The result is null if nothing matches.
	for (TargetedExpectation exp : targeted)
	    if (exp.targetState() == state && exp.targetType().equals(targetType))
		found = exp;
	return found;
    }

    public synchronized void clear() {
	targeted.clear();
	targetless.clear();
    }
}
