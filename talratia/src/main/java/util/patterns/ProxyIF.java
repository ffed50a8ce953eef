/*
 * Holds one serializable value of type T for getting and setting, plus casting objects to T.
 */
package util.patterns;

import java.io.Serializable;

public interface ProxyIF<T> extends Serializable{

    T get();
    void set(T value);
    T cast(Object obj);

}
