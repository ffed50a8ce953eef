/*
 * Creates instances of T, with no arguments or with given constructor arguments.
 */
package util.patterns;

public interface FactoryIF<T> {

    T create();
    T create(Object... args); 
}
