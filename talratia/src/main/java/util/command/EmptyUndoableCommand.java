package util.command;

/**
 * Represents an empty undoable command: executing or undoing the command has no 
 * effect.
 * {@inheritDoc}
 */
public class EmptyUndoableCommand implements UndoableCommand
{
    /* Undoing the command has no effect.
     */

    @Override
    public void undo()
    {
    }

    /* Executing the command has no effect.
     */

    @Override
    public void execute()
    {
    }

}
