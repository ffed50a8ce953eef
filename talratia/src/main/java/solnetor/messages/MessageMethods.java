/*
 * Reports how many test methods a source has; with the empty prefix and no method, a source "a.B"
 * with 3 methods prints "a.B: 3 test methods".
 */
package solnetor.messages;

import java.lang.reflect.Method;

import solnetor.TestCase;

public class MessageMethods extends Message {
	private final int methods;

	public MessageMethods(Object source, int fr) {
		super(source);
		this.methods = fr;
	}

	@Override
	public String prefix() {
		return "";
	}

	@Override
	public String info() {
		return String.valueOf(methods) + " test methods";
	}

	@Override
	protected void findClasses() {
		// TestCase is counted once, and Method is counted with the number of test methods.
		add(TestCase.class);
		add(Method.class, methods);
	}

	@Override
	public Throwable exception() {
		return NullException.create();
	}
}
