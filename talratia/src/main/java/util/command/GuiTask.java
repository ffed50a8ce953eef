package util.command;

import util.concurrent.Originator;
import util.concurrent.WrappedRunnable;
import util.gui.ComponentFactoryProxy;

/**
 * A task which is run by the graphical interface. A task can be parameterised (with type 
 * avoidance).
 * <p/>
 * Note: the commands are run through the GUI event dispatch mechanism.
 * {@inheritDoc}
 */
public class GuiTask<T> extends Task<T>
{
	
	public GuiTask(final Command command) {
		super(command);
	}

	public GuiTask(final ParameterizedCommand<T> command) {
		super(command);
	}
	
	public GuiTask(final Command command, final Originator origins) {
		super(command, origins);
	}

	public GuiTask(final ParameterizedCommand<T> command,
		final Originator origins) {
		super(command, origins);
	}

	/* Places the command on the GUI event dispatch mechanism.
	 */
	protected void submit(final Command command) {
		ComponentFactoryProxy.getFactory().invokeLater(
			new WrappedRunnable(command).asRunnable());
	}
	
	/* Places the parameterized command on the GUI event dispatch mechanism.
	 */
	protected void submit(final ParameterizedCommand<T> command,
		final T elem) {
		// The argument is read when the runnable runs on the GUI thread, not when it is queued, so
		// a later execute(elem) can change what it sees.
		ComponentFactoryProxy.getFactory().invokeLater(
			new WrappedRunnable(new ParameterizedRunnable()).asRunnable());
	}

	@Override
	protected void submit(final Command command, final Originator origins) {
		ComponentFactoryProxy.getFactory().invokeLater(
			new WrappedRunnable(command, origins).asRunnable());
	}

	@Override
	protected void submit(final ParameterizedCommand<T> command,
		final T elem, final Originator origins) {
		ComponentFactoryProxy.getFactory().invokeLater(
			new WrappedRunnable(new Runnable() {
				@Override
				public void run() {
					command.execute(elem);
				}
			}, origins).asRunnable());
	}

	/**
	 * Inner class so it reads the enclosing task's stored command and argument.
	 */
	private class ParameterizedRunnable implements Runnable {
		@Override
		public void run() {
			parameterizedCommand().execute(argument());
		}
	}
	
}
