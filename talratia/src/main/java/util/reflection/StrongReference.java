package util.reflection;

import java.io.Serializable;

/** Holds a strong reference to an object.
 *
 * @param <T> the object type
 */
public class StrongReference<T> implements Serializable {

    /**
     * Holding the object in a final field keeps it reachable as long as this holder is reachable.
     */
    private final T object;

    public StrongReference(T object) {
        this.object = object;
    }

    public T get() {
        return object;
    }

}
