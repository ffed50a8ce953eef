package solnetor.messages;

/**
 * Placeholder exception of messages that report no failure. It has no stack trace.
 */
public final class NullException extends RuntimeException {
	/**
	 * One instance serves all callers. Suppression and the stack trace are off, so it keeps no
	 * state from one use to the next.
	 */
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
}
