package util.command;

import java.io.Serializable;

/**
 * Adds the capability to undo to a Command. Implementing classes must respect the
 * contract that the state of the object is the same <i>before calling
 * {@link #execute}</i> and <i>the call to undo after execute</i>. Whichever changes
 * in State the execution of {@link #execute()} performs, calling {@code undo()}
 * must &quot;<i>take the state back</i>&quot; to its pre-execution state.
 * <p>
 * In principle, the intended use of undo is undo what has been done when {@link
 * #execute()} is called, so typically, the execution of {@code undo()} will be the
 * concatenation of reversal of mutative operations (operations that have caused
 * change in state).
 * {@inheritDoc}
 */
public interface UndoableCommand extends Command, Serializable
{

    /**
     * Undoes what has been done while calling {@link #execute}.
     * <p/>
     * State of the affected objects after returning from <tt>undo</tt> should match
     * state of the affected objects before calling <tt>execute</tt>.
     * <p/>
     * At the same time, the effects of the execution should not be considered unless
     * <tt>execute</tt> returns successfully.
     */
    public void undo();

}
