/*
 * Wraps a thrown exception as a test-run message: it unwraps an InvocationTargetException one
 * level, strips JDK frames from the stack trace, and picks a prefix that marks assertions,
 * internal errors, fatal VM errors, or anything else as unexpected.
 */
package solnetor.messages;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import util.exceptions.InternalException;

public class ExceptionMessage extends Message {
	public static final String ASSERTION = ">>>";

	public static final String SERIOUS = "###";

	public final static String FATAL = "FATAL:";

	public final static String UNEXPECTED = "***";

	private Throwable ex;

	/**
	 * Maps an exception class to its prefix; filled once in the static block and only read
	 * afterwards.
	 */
	private static Map<Class<? extends Throwable>, String> comment;
	static {
		comment = new HashMap<>();
		comment.put(AssertionError.class, ASSERTION);
		comment.put(InternalException.class, SERIOUS);
		comment.put(VirtualMachineError.class, FATAL);
	}

	public ExceptionMessage(Object source, Method method, Throwable e) {
		super(source, method);
		processStack(e);
	}

	public ExceptionMessage(Object source, Throwable e) {
		this(source, null, e);
	}

	@Override
	protected String prefix() {
		// Only the exact class and its direct superclass are tried: OutOfMemoryError, a direct
		// subclass of VirtualMachineError, gets "FATAL:", while a class two levels below a mapped
		// one falls through to "***".
		String fix = comment.get(ex.getClass());
		if (fix == null)
			fix = comment.get(ex.getClass().getSuperclass());
		return fix == null ? UNEXPECTED : fix;
	}

	@Override
	protected String info() {
		return ex.toString();
	}

	@Override
	public Throwable exception() {
		return ex;
	}

	@Override
	protected void findClasses() {
		add(ex.getClass());
		// Each call records the exception's own class and Exception.class, each with count 1.
		add(Exception.class);
	}

	private void processStack(Throwable e) {
		// Only one level is unwrapped, and the rest of the method works on the cause.
		if (e instanceof InvocationTargetException)
			ex = e.getCause();
		else
			ex = e;

		StackTraceElement[] fullStack = ex.getStackTrace();
		ArrayList<StackTraceElement> stack = new ArrayList<>();
		for (StackTraceElement element : Arrays.asList(fullStack)) {
			// A frame is dropped when its text starts with "sun.", "java." or "javax."; the
			// filtered trace replaces the exception's own, so every holder of this exception sees
			// the shortened trace.
			boolean include = !element.toString().startsWith("sun.");
			include &= !element.toString().startsWith("java.");
			include &= !element.toString().startsWith("javax.");
			if (include)
				stack.add(element);
		}
		StackTraceElement[] newStack = stack.toArray(new StackTraceElement[stack.size()]);

		ex.setStackTrace(newStack);
	}
}
