/*
 * An X container with no auxiliary variables. Every query reports emptiness, and listeners are
 * handed an empty listener container.
 */
package talratia.models;

import talratia.regression.AuxiliaryVariable;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import util.listeners.EmptyListenerContainer;
import util.listeners.ListenerContainer;

public class EmptyXContainer implements XContainer {

    /**
     * Returns a new empty set on each call, so iterator walks nothing and additions to the set are
     * lost.
     */
    public Set<AuxiliaryVariable> getX() {
        return new HashSet<AuxiliaryVariable>();
    }

    public ListenerContainer<XContainerListener> xListeners() {
        return new EmptyListenerContainer<XContainerListener>();
    }

    public boolean contains(String variableName) {
        return false;
    }

    public int size() {
        return 0;
    }

    public Iterator<AuxiliaryVariable> iterator() {
        return getX().iterator();
    }

    /**
     * Returns null for any index instead of throwing, since size is zero.
     */
    public AuxiliaryVariable get(int index) {
        return null;
    }

}
