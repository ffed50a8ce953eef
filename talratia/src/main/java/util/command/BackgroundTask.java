package util.command;

import talratia.exception.ErrorLogger;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

import util.concurrent.Background;
import util.concurrent.Originator;

/**
 * A task which is run in the background. A task can be parameterised (with type 
 * avoidance).
 * {@inheritDoc}
 */
public class BackgroundTask<T> extends Task<T> implements Callable<Boolean>
{
	
	public BackgroundTask(final Command command) {
		super(command);
	}

	public BackgroundTask(final ParameterizedCommand<T> command) {
		super(command);
	}
	
	public BackgroundTask(final Command command, final Originator origins) {
		super(command, origins);
	}

	public BackgroundTask(final ParameterizedCommand<T> command,
		final Originator origins) {
		super(command, origins);
	}

	/* Submits this task to the background pool.
	 */
	protected void submit(final Command command) {
		// The command parameter is ignored; call() reads the stored command, so only this task is
		// handed to the pool.
		Background.submit(this);
	}
	
	/* Submits this task to the background pool.
	 */
	protected void submit(final ParameterizedCommand<T> command,
		final T elem) {
		Background.submit(this);
	}
	
	/* {@inheritDoc}
	 */
	@Override
	protected void submit(final Command command,
		final Originator origins) {
		Background.submit(this, origins);
	}

	/* {@inheritDoc}
	 */
	@Override
	protected void submit(final ParameterizedCommand<T> command,
		final T elem, final Originator origins) {
		Background.submit(forElement(command, elem, origins), origins);
	}

	/* A task that runs the command with this element, whatever argument later runs are given.
	 */
	protected BackgroundTask<T> forElement(final ParameterizedCommand<T> command,
		final T elem, final Originator origins) {
		return new BackgroundTask<T>(command, origins) {
			@Override
			public Boolean call() {
				try {
					command.execute(elem);
				} catch (final CancellationException ex) {
					ErrorLogger.get().info("Task cancelled");
				}
				return true;
			}
		};
	}

	/* Runs the wrapped command; called by the Background pool.
	 * {@inheritDoc}
	 */
	@Override
	public Boolean call() {
		try {
			// The argument is read at run time, so a later execute(elem) on this same task can
			// replace it before this call runs.
			if (parameterized()) {
				parameterizedCommand().execute(argument());
			} else {
				command().execute();
			}
		} catch (final CancellationException ex) {
			ErrorLogger.get().info("Task cancelled");
		}
		// The result is always true; a cancellation is logged and absorbed, and any other
		// exception from the command propagates to the pool.
		return true;
	}

}
