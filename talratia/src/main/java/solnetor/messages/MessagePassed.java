/*
 * Marks a passed test: toString gives "pass: " followed by the source class and method, with no
 * info text.
 */
package solnetor.messages;

import java.lang.reflect.Method;

public class MessagePassed extends Message {
	public MessagePassed(Object source, Method method) {
		super(source, method);
	}

	@Override
	public String prefix() {
		return "pass: ";
	}

	@Override
	public String info() {
		return "";
	}

	@Override
	protected void findClasses() {
		// The count map gets the runtime class of this message, which is MessagePassed or a
		// subclass of it.
		add(this.getClass());
	}

	@Override
	public Throwable exception() {
		return NullException.create();
	}
}
