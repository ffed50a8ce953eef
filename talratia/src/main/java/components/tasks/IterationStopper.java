package components.tasks;

/**
 * Decides whether an iteration should stop.
 * 
 */
public interface IterationStopper {

	/**
	 * @param step
	 *            the algorithm to stop
	 * @return whether it finished
	 */
	boolean converged(IterationStep step);

}
