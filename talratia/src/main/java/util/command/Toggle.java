package util.command;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Represents an undoable command which can be toggled back and forth.
 *
 */
public class Toggle implements Serializable
{

    private final UndoableCommand command;
    private final AtomicBoolean state;

    public Toggle(final UndoableCommand command)
    {
        this.command = command;
        state = new AtomicBoolean(true);
    }

    public void toggle()
    {
        // state true means not yet executed. The compare-and-set lets only one concurrent toggle
        // execute; the other branch resets to true before undoing.
        if (state.compareAndSet(true,
                                false))
        {
            command.execute();
        }
        else
        {
            state.set(true);
            command.undo();
        }
    }

    /**
     * @return {@code true} if the command has been executed; {@code false} otherwise
     */
    public boolean executed()
    {
        return !state.get();
    }

}
