package util.command;

import util.concurrent.DeadlockException;

/**
 * An instance of this class is thrown by the system when a deadlock is detected.
 *
 */
public class DeadlockByCommandException extends DeadlockException
{

    /**
     * A deadlock signalled through the command layer.
     */
    public DeadlockByCommandException(final String msg)
    {
        super(msg);
    }

}
