package util.command;

import java.util.LinkedList;

import util.concurrent.GuardedBy;

/**
 * Represents a command history; commands are executed, and may be undone.
 *
 */
public class CommandHistory
{

    @GuardedBy("this")
    private final LinkedList<UndoableCommand> stack = new LinkedList<>();

    /**
     * Executes {@code command} and adds it to history.
     * <p/>Equivalent to: {@code {command.execute(); stack.add(command);}}.
     *
     * @param command the command
     */
    public synchronized void execute(final UndoableCommand command)
    {
        // The command is recorded only after execute returns normally; if it throws, history is
        // unchanged.
        command.execute();
        stack.addLast(command);
    }

    /**
     * Undoes the previously executed command from history.
     * <p/>Equivalent to:
     * <pre><code>
     * {
     * <p/>
     *  final UndoableCommand command = stack.getLast();
     * command.undo();
     * stack.removeLast();
     * }
     * </code></pre>
     */
    public synchronized void undo()
    {
        // Throws NoSuchElementException when the history is empty. The entry is removed only after
        // undo succeeds, so a failing undo stays at the top.
        stack.getLast().undo();
        stack.removeLast();
    }

    /**
     * @return the size of the history
     */
    public synchronized int size()
    {
        return stack.size();
    }

    /**
     * Undoes all commands in the history (which is then empty).
     */
    public synchronized void undoAll()
    {
        // Undoes from newest to oldest, once per entry counted at the start.
        for (int c = size(); c >
            0; c--)
        {
            undo();
        }
    }

}
