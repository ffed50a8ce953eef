/*
 * Runs tests through the TestRunner constructors but gives result printing an empty body, so a run
 * reports nothing.
 */
package solnetor;

import java.io.IOException;

import solnetor.messages.Message;

/**
 * This runner reports nothing
 */
public class SilentTestRunner extends TestRunner {

    @SuppressWarnings("ResultOfObjectAllocationIgnored")
    public SilentTestRunner(String dir) throws IOException {
        super(dir);
    }

    public SilentTestRunner(Test test) {
        super(test);
    }

    /**
     * Every received message is dropped.
     */
    public void add(Message e) {
    }

    @Override
    protected void printResults() {
    }
}
