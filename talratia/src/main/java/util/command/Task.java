package util.command;

import java.io.Serializable;
import java.lang.reflect.Method;

import util.concurrent.EmptyOriginator;
import util.concurrent.GuardedBy;
import util.concurrent.Originator;
import util.concurrent.ToInvokeLater;
import util.concurrent.ToSubmit;
import util.concurrent.ToSubmitAndMonitor;
import util.exceptions.InternalException;

/**
 * Represents a task that can be: <ul>
 * <li>run in the GUI thread per ToInvokeLater annotation,</li>
 * <li>run in a background thread per ToSubmit annotation,</li>
 * <li>run in a monitored background thread per ToSubmitAndMonitor annotation</li></ul><br><br>
 * Implements the ParameterizedCommand interface in order to receive a single argument.
 * {@inheritDoc}
 */
public abstract class Task<T> implements Command, ParameterizedCommand<T>, 
	Serializable {

	private final Command command;
	private final Originator origins;
	private final ParameterizedCommand<T> parameterizedCommand;
	private final boolean parameterized;
	@GuardedBy("this")
	private T arg;
	
	public Task(final Command command) {
		this(command, new EmptyOriginator());
	}

	public Task(final Command command, final Originator origins) {
		this.command = command;
		this.origins = origins;
		parameterized = false;
		parameterizedCommand = null;
	}

	public Task(final ParameterizedCommand<T> command) {
		this(command, new EmptyOriginator());
	}

	public Task(final ParameterizedCommand<T> command,
		final Originator origins) {
		this.command = new EmptyCommand();
		this.parameterizedCommand = command;
		this.origins = origins;
		parameterized = true;
	}	
	
	/* Submits the unparameterized command; a parameterized task must be
	 * executed with an argument instead.
	 * {@inheritDoc}
	 */
	@Override
	public void execute() {
		// A task built from a ParameterizedCommand has only an EmptyCommand as its plain command,
		// so running it without an argument is rejected.
		if (parameterized) {
			throw new InternalException("Should have called execute with " +
				"argument");
		}
		submit(command, origins);
	}
	
	/* Stores the argument that will be passed on to the command when the
	 * subclass submits itself to the right thread, then submits the command.
	 * {@inheritDoc}
	 */
	@Override
	public void execute(final T elem) {
		// The argument is stored before submission so the submitted work reads it, even on another
		// thread. A non-parameterized task ignores it.
		setArgument(elem);
		if (!parameterized) {
			submit(command, origins);
		}
		else {
			submit(parameterizedCommand, elem, origins);
		}
	}
	
	/**
	 * Synchronized so a worker thread sees the value set by the submitting thread.
	 */
	private synchronized void setArgument(final T elem) {
		arg = elem;
	}

	protected synchronized T argument() {
		return arg;
	}
	
	/**
	 * Transfers {@code command} to the classes' implementations. The latter should
	 * then use the {@code command} to transfer the work unit using the right 
	 * mechanism (placing the work unit on the GUI event dispatch mechanism or onto 
	 * the background worker thread).
	 * <p/>
	 * Note that the command should be executed inside submitted thread using the 
	 * command's appropriate execute() method.  
	 * <p/>
	 * Invoked within execute() after the argument, if any, is stored using 
	 * the setArgument() method.
	 * @param command the command.
	 */
	protected abstract void submit(final Command command, final Originator origins);
	
	/**
	 * Transfers {@code command} to the classes' implementations. The latter should
	 * then use the {@code command} to transfer the work unit using the right 
	 * mechanism (placing the work unit on the GUI event dispatch mechanism or onto 
	 * the background worker thread).
	 * <p/>
	 * Note that the command should be executed inside submitted thread using the 
	 * command's appropriate execute() method.  
	 * <p/>
	 * Invoked within execute() after the argument is stored using 
	 * the setArgument() method.
	 * @param command the command.
	 */
	protected abstract void submit(final ParameterizedCommand<T> command, final T elem,
		final Originator origins);
	
	protected final boolean parameterized() {
		return parameterized;
	}
	
	/**
	 * @return the Command provided at construction.
	 */
	protected Command command() {
		return command;
	}

	/**
	 * @return the ParameterizedCommand provided at construction.
	 */
	protected ParameterizedCommand<T> parameterizedCommand() {
		return parameterizedCommand;
	}
	
	public static Task<?> create(final Command command) {
		return create(command, new EmptyOriginator());
	}
	
	public static Task<?> create(final Command command,
		final Originator origins) {
		Task<?> task = null;
		final Method executing;
		try {
			// Looks up the public no-argument execute on the runtime class; its annotation decides
			// where the command runs.
			executing = command.getClass().getMethod("execute");
		} catch (final SecurityException ex) {
			throw new InternalException("Method not readable", ex);
		} catch (final NoSuchMethodException ex) {
			throw new InternalException("Method not found", ex);
		}
		// An existing Task is returned as is, ignoring the origins given here. Otherwise the first
		// matching annotation wins: ToSubmit, then ToSubmitAndMonitor, then ToInvokeLater.
		if (Task.class.isInstance(command)) {
			task = Task.class.cast(command);
		}
		else if (executing.isAnnotationPresent(ToSubmit.class)) {
			task = new BackgroundTask(command, origins);
		} 
		else if (executing.isAnnotationPresent(ToSubmitAndMonitor.class)) {
			task = new MonitoredBackgroundTask(command, origins);
		}
		else if (executing.isAnnotationPresent(ToInvokeLater.class)) {
			task = new GuiTask(command, origins);
		}
		else {
			throw new IllegalArgumentException("No annotation");
		}
		return task;
	}
	
	public static <T> Task<T> create(final ParameterizedCommand<T> command,
		final Class<T> type) {
		return create(command, type, new EmptyOriginator());
	}
	
	public static <T> Task<T> create(final ParameterizedCommand<T> command,
		final Class<T> type, final Originator origins) {
		Task<T> task = null;
		final Method executing;
		try {
			// The lookup uses the exact parameter type, so type must match the declared parameter
			// of execute; a generic execute(Object) is found only with Object.class.
			executing = command.getClass().getMethod("execute", type);
		} catch (final SecurityException ex) {
			throw new InternalException("Method not readable", ex);
		} catch (final NoSuchMethodException ex) {
			throw new InternalException("Method not found", ex);
		}
		// Unlike the unparameterized create, an existing task is rejected here rather than reused.
		if (Task.class.isInstance(command)) {
			throw new IllegalArgumentException("Command is already a task");
		}
		else if (executing.isAnnotationPresent(ToSubmit.class)) {
			task = new BackgroundTask(command, origins);
		} 
		else if (executing.isAnnotationPresent(ToSubmitAndMonitor.class)) {
			task = new MonitoredBackgroundTask(command, origins);
		}
		else if (executing.isAnnotationPresent(ToInvokeLater.class)) {
			task = new GuiTask(command, origins);
		}
		else {
			throw new IllegalArgumentException("No annotation");
		}
		return task;
	}
	
}
