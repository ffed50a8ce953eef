package components.tasks;

import talratia.algorithms.Changeable;

import java.util.concurrent.Callable;

import matrix.Vec;

/**
 * An iteration step.
 * 
 * @param <T>
 *            the value returned after a step
 */
public interface IterationStep<T> extends Callable<T> {

	/**
	 * Index of the current step.
	 */
	int index();

	/**
	 * @return whether the whole, ct. thread should be shut down (maybe after
	 *         pausing) after convergence
	 */
	boolean shutdown();

	/**
	 * @return the time elapsed since the first step was made
	 */
	double timeElapsed();

	/**
	 * @return some characteristic value how much the step changed parameters
	 */
	Changeable<Vec> change();

}
