package components.tasks;

import java.util.concurrent.Future;

/**
 * Controls execution which takes a lot of time.
 * 
 */
public interface TaskController {

	/**
	 * @return whether the controller is running.
	 */
	boolean isRunning();

	/**
	 * Stops the running execution; mayInterrupt is passed to cancelling the periodic frontend
	 * update.
	 */
	void cancel(boolean mayInterrupt);

	/**
	 * Starts new Tasks.
	 * 
	 * @param stopper
	 *            decides when the iterations have converged and should stop
	 * @param steps
	 *            the algorithm Steps that should be made.
	 * @param finalTask
	 *            the tasks to execute while exiting the iterations, but before
	 *            iterations are shut down!
	 * @return the Future representing the result of the iteration.
	 */
	Future<Boolean> start(IterationStopper stopper,
			IterationStep<Boolean> steps, Runnable finalTask);

	/**
	 * Stops the controller for good; afterwards isShutdown returns true.
	 */
	void shutdown();

	/**
	 * @return whether the whole controller has been shutdown
	 */
	boolean isShutdown();

	/**
	 * Lets the calling thread wait.
	 * 
	 * @throws InterruptedException
	 */
	void waitToContinue() throws InterruptedException;

	/**
	 * Simple and fast cleanup.
	 */
	void clear();
}
