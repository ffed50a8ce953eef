package util.command;

import java.io.Serializable;

/**
 * Similar to java.lang.Runnable. Captures the basic behaviour required by a command.
 * <p/>Commands (i.e. objects that implement this interface) can be used to implement
 * the master side in the master-worker pattern, or to implement the <i>Command
 * pattern</i> (commonly known as Action or Event pattern). 
 * Extending this interface, we have commands that may be undone 
 * (UndoableCommand), or command that may receive one parameter (ParameterizedCommand),
 * or both.
 * <p/>
 * Implementations that want to underline the fact that the command is executed on 
 * a separate thread (to check<br> 
 * (a) Deadlocks between commands, and
 * (b) Wrongful access to the graphical interface)
 * should use the annotations {@link ToSubmit}, {@link ToSubmitAndMonitor} and
 * {@link ToInvokeLater}. Having a non-busy waiting execute method requires a 
 * discipline on the part of the coder; no checks are made for busy waiting. 
 * <p/>
 * Also extends java.io.Serializable to allow persistency. For this to work, 
 * all fields of objects implementing this interface must also implement Serializable.
 */
public interface Command extends Serializable
{
	/**
	 * Same as Runnable's {@code run} method, but this time wrapped in a common
	 * interface.
	 */
	public void execute();

}
