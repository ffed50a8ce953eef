package util.patterns;

import java.io.Serializable;

import util.concurrent.GuardedBy;
import util.contract.PreCondition;

/**
 * This class implements a simple holder of an object, where the object
 * is set and accessed with synchronized get and set methods. The class
 * is useful for passing Integer and other immutable types, which lack
 * mutator methods, between callback routines.
 *
 */

public class HolderProxy<T> implements ProxyIF<T>, Serializable {
    @GuardedBy("this")
    private T object;
    private final Class<? extends T> type;

    /**
     * Constructor from a supplied object
     * @param object Object to hold
     */
    public HolderProxy(T object, Class<? extends T> type) {
        // Only this constructor rejects null; the empty constructor and set accept it.
        PreCondition.notNull("arg", object);
        this.object = object;
        this.type = type;
    }

    /**
     * Empty constructor. Object can be set with the set accessor.
     * @param type
     */
    public HolderProxy(Class<? extends T> type) {
        object = null;
        this.type = type;
    }

    /**
     * Retrieves the content.
     * @return Object in holder
     */
    public synchronized T get() {
        // Returns null until an object has been set when the empty constructor was used.
        return object;
    }

    /**
     * Modifies the content of the proxy.
     * @param object
     */
    public synchronized void set(T object) {
        // The value is not checked against the type.
        this.object = object;
    }

    /*
     ensures (\result == null && !type.isInstance(obj)) || \result == (T)obj
     */

    /**
     * Casts an object to type <code>T</code>
     * @param obj object to be cast
     * @return Cast object, if proper type; otherwise null
     */
    public T cast(Object obj) {
        T cast = null;
        // A null or wrongly typed object gives null rather than an exception.
        if (type.isInstance(obj)) {
            cast = type.cast(obj);
        }
        return cast;
    }
}
