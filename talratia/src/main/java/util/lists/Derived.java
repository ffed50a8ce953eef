/*
 * Turns one source element into a derived value; it must be serializable.
 */
package util.lists;

import java.io.Serializable;

public interface Derived<S, T> extends Serializable {

	T derive(S source);

}
