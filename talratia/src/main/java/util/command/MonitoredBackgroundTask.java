/*
 * Runs tasks on the background pool like BackgroundTask, but through Background's submitAndMonitor
 * instead of submit. Each submit override mirrors its parent. Three of them hand the pool this
 * task itself, and its call reads the argument that execute stored. The parameterized form with an
 * originator instead hands over a new task from forElement, bound to the given element.
 */
package util.command;

import util.concurrent.Background;
import util.concurrent.Originator;

/**
 * A task which is run in the background, and is monitored.
 * {@inheritDoc}
 */
public class MonitoredBackgroundTask<T> extends BackgroundTask<T>
{

	public MonitoredBackgroundTask(final Command command) {
		super(command);
	}

	public MonitoredBackgroundTask(final ParameterizedCommand<T> command) {
		super(command);
	}
	
	public MonitoredBackgroundTask(final Command command, final Originator origins) {
		super(command, origins);
	}

	public MonitoredBackgroundTask(final ParameterizedCommand<T> command,
		final Originator origins) {
		super(command, origins);
	}

	/* {@inheritDoc}
	 */
	@Override
	protected void submit(final Command command) {
		Background.submitAndMonitor(this);
	}
	
	/* {@inheritDoc}
	 */
	@Override
	protected void submit(final ParameterizedCommand<T> command,
		final T elem) {
		Background.submitAndMonitor(this);
	}
	
	/* {@inheritDoc}
	 */
	@Override
	protected void submit(final Command command,
		final Originator origins) {
		Background.submitAndMonitor(this, origins);
	}

	/* {@inheritDoc}
	 */
	@Override
	protected void submit(final ParameterizedCommand<T> command,
		final T elem, final Originator origins) {
		// Submitting a separate bound task makes that run use elem itself rather than reading the
		// shared argument field when the pool calls it.
		Background.submitAndMonitor(forElement(command, elem, origins), origins);
	}

}
