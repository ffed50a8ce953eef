package solnetor.messages;

import java.io.PrintStream;

/**
 * Placeholder exception of messages that report no failure. It has no stack trace and prints
 * nothing, so the stack traces of a test run show only real failures.
 */
public final class NullException extends RuntimeException {
	private static final NullException INSTANCE = new NullException();

	private NullException() {
		super("no exception", null, false, false);
	}

	/**
	 * The shared placeholder.
	 */
	public static NullException create() {
		return INSTANCE;
	}

	/**
	 * There is no failure to report, so nothing is printed.
	 */
	@Override
	public void printStackTrace(PrintStream stream) {
		// deliberately prints nothing: TestRunner prints the trace of every message
	}
}
