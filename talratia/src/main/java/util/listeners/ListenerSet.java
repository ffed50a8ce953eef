/*
 * Keeps an ordered list of listeners and can build a proxy of the listener type that passes each
 * call on to every registered listener in order. Every ListenerSet constructed registers itself in
 * a static registry through a weak reference, so clearAll and remove_everywhere can reach all sets
 * still alive. Listeners are matched by identity, not by equals. Externalization writes only the
 * listener type and the proxy, never the listeners themselves.
 */
package util.listeners;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import util.contract.PreCondition;
import util.exceptions.InternalException;
import util.patterns.ChangeDefinition;
import util.patterns.DynamicProxyFactory;

public class ListenerSet<L> implements ChangeDefinition<Object, L>,
		ListenerContainer<L>, Externalizable {

	private final AtomicReference<Class<? extends L>> listenerType = new AtomicReference<Class<? extends L>>();

	private final AtomicReference<L> proxy = new AtomicReference<L>();

	private final CopyOnWriteArrayList<L> listeners = new CopyOnWriteArrayList<L>();

	/**
	 * Routes proxy calls. A method declared by the listener type runs on each listener in turn and
	 * returns the last listener's result. A method declared by ListenerContainer runs on this set.
	 * Any other method returns null.
	 */
	private class Handler implements InvocationHandler, Serializable {

		@SuppressWarnings("unchecked")
		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {
			Object ret = null;

			if (method.getDeclaringClass().equals(listenerType.get())) {

				for (L ref : listeners) {
					L listener = ref;

					if (listener != null) {

						ret = method.invoke(listener, args);

					}
				}

			} else if (method.getDeclaringClass().equals(ListenerContainer.class)) {

				ret = method.invoke(ListenerSet.this, args);

			}

			return ret;
		}

	}

	@SuppressWarnings("unchecked")
	public ListenerSet() {
		// Drops registry entries whose sets have been garbage collected before adding this one, so
		// the static queue does not keep growing with dead references; externalization also goes
		// through this constructor.
		Reference<? extends ListenerSet> cleared;
		while ((cleared = collected.poll()) != null) {
			list.remove(cleared);
		}
		list.add(new WeakReference<ListenerSet>(this, collected));
	}

	@SuppressWarnings("unchecked")
	public ListenerSet(Object source) {

		// Registration runs before the null check, so a set given a null source is still in the
		// registry; source is never stored.
		this();

		PreCondition.notNull("arg", source);

	}

	public L proxy(Class<? extends L> type) {

		listenerType.set(type);

		// Index 1 is ListenerContainer because of the order of the implements clause; reordering
		// that clause changes what the proxy exposes.
		Class<?> containerType = this.getClass().getInterfaces()[1];

		proxy.set(new DynamicProxyFactory<L>(type, containerType)
				.proxy(new Handler()));

		return proxy.get();
	}

	public void add(L listener) {

		if (listener == null) {
			throw new InternalException("Null argument");
		}

		listeners.add(listener);

	}

	public void add(int pos, L listener) {

		if (listener == null) {
			throw new InternalException("Null argument");
		}

		listeners.add(pos, listener);

	}

	public void remove(L listener) {

		for (L ref : listeners) {
			// Identity match, so an equal but distinct object stays in the list. Removing inside
			// the loop works because a CopyOnWriteArrayList iterates over a snapshot.
			if (ref == listener) {
				listeners.remove(ref);
			}
		}

	}

	public void clear() {

		listeners.clear();

	}

	public List<L> listeners() {
		List<L> list = new ArrayList<L>();
		for (L ref : listeners) {
			list.add(ref);
		}
		return list;
	}
	
	public boolean contains(L listener) {
		boolean found = false;
		for (L ref : listeners) {
			found |= (ref == listener);
		}
		return found;
	}

	/**
	 * readExternal reads the two objects back in this same order.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {

		out.writeObject(listenerType.get());
		out.writeObject(proxy.get());

	}

	@SuppressWarnings("unchecked")
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {

		listenerType.set((Class<L>) in.readObject());

		proxy.set((L) in.readObject());

	}

	private final static ConcurrentLinkedQueue<WeakReference<ListenerSet>> list = new ConcurrentLinkedQueue<WeakReference<ListenerSet>>();

	private final static ReferenceQueue<ListenerSet> collected = new ReferenceQueue<ListenerSet>();

	public static void clearAll() {
		// Clears every set still alive and then empties the registry, so sets made before this
		// call are not reached by later clearAll or remove_everywhere calls.
		for (WeakReference<ListenerSet> ref : list) {
			ListenerSet listener = ref.get();
			if (listener != null) {
				listener.clear();
			}
		}
		list.clear();
	}
	
	public static void remove_everywhere(Object object) {
		for (WeakReference<ListenerSet> ref : list) {
			ListenerSet listener = ref.get();
			if (listener != null) {
				listener.remove(object);
			}
		}
	}

}
