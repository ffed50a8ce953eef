/*
 * Gives the execute, verify and wait calls of an expectation, each of which does nothing.
 */
package util.tests;

public class NullExpectation<T> {

    public void execute(T component) {
    }

    private boolean expect(T component) throws Exception {
	return true;
    }

    public void verify() {
    }

    public void waitToComplete() {
    }
}
