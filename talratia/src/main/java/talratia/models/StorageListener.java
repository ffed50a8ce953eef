/*
 * Declares one no-argument callback, changed(), for listener implementations.
 */
package talratia.models;

public interface StorageListener {
    void changed();
}
