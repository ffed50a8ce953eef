/*
 * Declares step index, update, restart, closing and convergence test of an algorithm.
 */
package talratia.algorithms;

public interface Algorithm {
	
	int stepIndex();
	
	void executeUpdateTask();

	void executeRestartTask();

	void close();

	ConvergenceCriterion convergenceCriterion();
}
