package util.command;

/**
 * Represents an empty parameterized command: executing the command with any
 * arguments has no effect.
 * {@inheritDoc}
 */
public class EmptyParameterizedCommand<T> implements ParameterizedCommand<T>
{
    /* Executing the command has no effect.
     */

    @Override
    public void execute(final T elem)
    {
    }

}
