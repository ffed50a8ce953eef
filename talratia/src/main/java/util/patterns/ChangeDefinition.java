/*
 * Adds to a listener container a method returning a proxy of a listener class.
 */
package util.patterns;

import util.listeners.ListenerContainer;

public interface ChangeDefinition<T, L> extends ListenerContainer<L>{

    L proxy(Class<? extends L> cls);
}
