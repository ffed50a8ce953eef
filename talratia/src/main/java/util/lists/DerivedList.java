/*
 * Builds a list of T from a snapshot of source elements in one of four ways: by a no-arg method
 * named by a string, by a Derived, by an overridden derive, or by picking elements of a subtype.
 * Calls are chained in a fixed order. use filters the source before any derivation, one derivation
 * then fills the list, and accept filters the result. Each derivation appends, so a second
 * derivation adds a second set of entries. All state is guarded by the instance lock.
 */
package util.lists;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import util.concurrent.GuardedBy;

public class DerivedList<S, T> extends AbstractList<T> implements List<T>,
		Serializable {

	@GuardedBy("this")
	private List<S> source;

	@GuardedBy("this")
	private final List<T> derived;

	/**
	 * Not serialized, so it is null after deserialization.
	 */
	@GuardedBy("this")
	private transient Method method;

	private final Class<T> targetClass;

	@GuardedBy("this")
	private boolean derivationApplied;

	public DerivedList(Collection<S> source, Class<T> targetClass) {

		derived = new ArrayList<T>();

		// Copied, so later changes to the caller's collection do not reach this list.
		List<S> list = new ArrayList<S>();
		list.addAll(source);

		this.source = Collections.unmodifiableList(list);
		method = null;
		derivationApplied = false;
		this.targetClass = targetClass;

	}

	/**
	 * Returns null unless a subclass overrides it; create calls it once per source element.
	 */
	protected T derive(S elem) {
		// to be overridden
		return null;
	}

	@Override
	public synchronized T get(int index) {
		return derived.get(index);
	}

	public synchronized Method method() {
		return method;
	}

	@Override
	public synchronized int size() {
		return derived.size();
	}

	// recipe

	public synchronized DerivedList<S, T> by(String methodName) {

		// With an empty source, no method is looked up and derivationApplied stays false, so a
		// later accept throws.
		if (source.size() > 0) {

			try {
				method = source.get(0).getClass()
						.getDeclaredMethod(methodName, (Class<?>[]) null);

			} catch (Exception ex) {

				if (ex instanceof RuntimeException) {
					throw RuntimeException.class.cast(ex);
				} else {

					// getDeclaredMethod only sees the class's own methods; this fallback finds
					// public ones, including inherited ones.
					try {
						method = source.get(0).getClass()
								.getMethod(methodName, (Class<?>[]) null);
					} catch (SecurityException ex2) {
						throw ex2;
					} catch (NoSuchMethodException ex3) {
						throw new RuntimeException("Method not found", ex3);
					} catch (RuntimeException exr) {
						throw exr;
					}

				}

			}

			try {

				// For example, a method returning Integer is accepted when targetClass is Number
				// but refused when it is String.
				if (!targetClass.isAssignableFrom(method.getReturnType())) {
					throw new IllegalArgumentException(
							"Method return type not accepted");
				}

				deriveBy(method);
				derivationApplied = true;

			} catch (InvocationTargetException ex) {
				throw new RuntimeException(ex);
			} catch (IllegalAccessException ex) {
				throw new RuntimeException(ex);
			}

		}

		return this;

	}

	private synchronized void deriveBy(Method method)
			throws IllegalAccessException, InvocationTargetException {

		for (S elem : source) {
			derived.add(targetClass.cast(method.invoke(elem, (Object[]) null)));
		}

		derivationApplied = true;

	}

	public synchronized DerivedList<S, T> by(Derived<? super S, T> derivation) {

		for (S elem : source) {
			derived.add(derivation.derive(elem));
		}

		derivationApplied = true;

		return this;

	}

	public synchronized DerivedList<S, T> create() {

		for (S elem : source) {
			derived.add(derive(elem));
		}

		derivationApplied = true;

		return this;

	}

	public synchronized DerivedList<S, T> use(Acceptable<S> condition) {

		// Filtering is allowed only while nothing has been derived, because it replaces the source
		// that the derivation reads.
		if (derived.size() > 0) {
			throw new RuntimeException("methods in wrong order");
		}

		source = new SubList<S>(source).use(condition);

		return this;

	}

	public synchronized List<T> accept(Acceptable<T> condition) {

		if (!derivationApplied) {
			throw new RuntimeException("methods in wrong order");
		}

		return new SubList<T>(derived).use(condition);

	}

	public synchronized List<T> instances(Class<T> subType) {

		// Adds matches straight into the derived list without setting derivationApplied, so accept
		// still throws unless another derivation has run.
		for (S elem : source) {
			if (subType.isInstance(elem)) {
				derived.add(subType.cast(elem));
			}
		}

		return this;

	}

	private static final long serialVersionUID = 2007010607L;

}
