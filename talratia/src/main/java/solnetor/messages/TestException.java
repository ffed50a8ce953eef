package solnetor.messages;

/**
 * Unchecked exception for failures of the test kit itself, such as a test class that cannot be
 * loaded or instantiated.
 */
public class TestException extends RuntimeException {
	/**
	 * Each constructor passes its arguments straight to RuntimeException, so no throws clause is
	 * needed.
	 */
	public TestException() {
		super();
	}

	public TestException(String message) {
		super(message);
	}

	public TestException(Throwable cause) {
		super(cause);
	}

	public TestException(String message, Throwable cause) {
		super(message, cause);
	}
}
