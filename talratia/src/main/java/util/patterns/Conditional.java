/*
 * Tests one element against a condition, as ContainerBuilder does for break rules.
 */
package util.patterns;

public interface Conditional<T> {

    public boolean condition(T element);

}
