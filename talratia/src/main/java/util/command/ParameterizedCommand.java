package util.command;

import java.io.Serializable;

/**
 * Extends the Command interface to allow commands to receive a single argument. 
 * <p/>For ease of use, the type of the argument to the execute method
 * can be different from 
 * {@code Object}, i.e., implementers <i>avoid casts</i>
 * if the type of the class is not Object or a supertype thereof. Note that the
 * execute method should not throw any exception; handling of exceptions should
 * take place within the class. 
 * <p/> As with Command, implementations that want to underline the fact that the 
 * command is executed on 
 * a separate thread (to check<br> 
 * (a) Deadlocks between commands, and<br>
 * (b) Wrongful access to the graphical interface)
 * should use the annotations {@link ToSubmit}, {@link ToSubmitAndMonitor} and
 * {@link ToInvokeLater}. Having a non-busy waiting execute method requires a 
 * discipline on the part of the coder; no checks are made for busy waiting.
 * <p/>
 * No restrictions are imposed to the type parameterizing this interface.
 * {@inheritDoc}
 */
public interface ParameterizedCommand<T> extends Serializable
{
	/**
	 * Executes this command using {@code arg} as an argument for the execution.
	 * <p/>Equivalent to Runnable's {@link java.lang.Runnable#run run} method, but
	 * this time wrapped in a common interface.
	 * @param arg the argument for executing this command
	 */
	public void execute(T arg);

}
