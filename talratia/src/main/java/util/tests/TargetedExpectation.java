/*
 * Binds an expectation to a non-null target type so that Expectations can select it per component.
 * isTarget tests for instances of that type, and tryExecute casts and calls execute only on a
 * match, returning false otherwise.
 */
package util.tests;

import util.contract.PreCondition;

public abstract class TargetedExpectation<T> extends Expectation<T> implements TargetedCommandIF<T> {

    private final Class<T> targetType;

    public TargetedExpectation(TargetState state, Class<T> type) {
	super(state);
	PreCondition.notNull("arg", type);
	this.targetType = type;
    }

    public boolean tryExecute(Object object) {
	boolean executed = false;
	if (isTarget(object))
	    executed = execute(targetType.cast(object));
	return executed;
    }

    @Override
    public Class<?> targetType() {
	return targetType;
    }

    @Override
    public boolean isTarget(Object obj) {
	return targetType.isInstance(obj);
    }

    @Override
    public abstract boolean expect(T target) throws Exception;
}
