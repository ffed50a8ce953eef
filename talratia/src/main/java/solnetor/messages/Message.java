/*
 * Base of the test-run messages: it records the source object's class name and the method name,
 * and toString assembles them with the prefix and info supplied by subclasses. classes asks the
 * subclass to fill a class-to-count map, which callers read back.
 */
package solnetor.messages;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Message {
	private final String source;

	private final String method;

	/**
	 * Insertion-ordered, so classes come back in the order findClasses added them.
	 */
	private final Map<Class, Integer> map;

	public Message(Object sourceA, Method methodA) {
		this.source = sourceA == null ? null : sourceA.getClass().getName();
		this.method = methodA == null ? null : methodA.getName();
		this.map = new LinkedHashMap<Class, Integer>();
	}

	public Message(Object source) {
		this(source, null);
	}

	public String source() {
		return source;
	}

	public String method() {
		return method;
	}

	@Override
	public String toString() {
		// For example prefix "pass: ", source "a.B", method "run" and empty info give "pass:
		// a.B.run"; no separator is put between prefix and source.
		StringBuilder buff = new StringBuilder();
		buff.append(prefix());
		if (source != null)
			buff.append(source);
		if (method != null) {
			buff.append(".");
			buff.append(method);
		}
		String info = info();
		if (info != null && info.length() > 0) {
			buff.append(": ");
			buff.append(info);
		}
		return buff.toString();
	}

	protected abstract String prefix();

	protected abstract String info();

	public Map<Class, Integer> classes() {
		// findClasses runs on every call; re-adding a class replaces its count, so repeated calls
		// leave the map unchanged when a subclass adds fixed values.
		findClasses();
		return map;
	}

	protected abstract void findClasses();

	protected void add(Class cls, Integer fr) {
		map.put(cls, fr);
	}

	protected void add(Class cls) {
		add(cls, 1);
	}

	public abstract Throwable exception();
}
