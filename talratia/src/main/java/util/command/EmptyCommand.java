package util.command;

/**
 * Represents an empty command: that is, executing the command has no effect.
 *
 */
public class EmptyCommand implements Command
{
    /* Executing the command has no effect.
     */

    @Override
    public final void execute()
    {
    }

}
