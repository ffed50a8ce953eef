/*
 * Declares a command tied to a target state and type, executed on matching objects.
 */
package util.tests;

public interface TargetedCommandIF<T> extends StateCommandIF {

    Class<?> targetType();

    boolean isTarget(Object obj);

    @Override
    TargetState targetState();

    boolean execute(T target);

}
