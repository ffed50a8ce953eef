/*
 * Adapts Expectation to checks that need no target: the passed argument is ignored and expect()
 * decides.
 */
package util.tests;

public abstract class SimpleExpectation extends Expectation<Object> {

    public SimpleExpectation(TargetState state) {
	super(state);
    }

    public abstract boolean expect() throws Exception;

    @Override
    public boolean expect(Object any) throws Exception {
	return expect();
    }
}
