package talratia.algorithms;

import components.edit.EditableInteger;
import components.tasks.IterationStep;

import java.io.Serializable;
import java.util.concurrent.Future;

import util.gui.gridbag.Gui;
import util.tests.Commandable;

/**
 * Convergence criterion.
 */
public interface ConvergenceCriterion extends Serializable, Gui, Commandable {

	/**
	 * This is the main iteration loop. It executes the
	 * supplied IterationStep; the supplied task is executed after
	 * the convergence, or the number of iterations has exceeded
	 * the maximum number of allowed iterations or the iteration
	 * has been stopped.
	 */
	public Future<Boolean> runUntilConvergence(IterationStep<Boolean> iter, Runnable until);
	
	/**
	 * Evaluates the step's change and returns true when iteration should stop, by threshold or by
	 * iteration limit.
	 */
	public boolean converged(IterationStep change);

	/**
	 * Returns the result of the last check, which a close action can also force to true.
	 */
	public boolean converged();
	
	public double threshold();
	
	/**
	 * @return TRUE if the estimates have converged, not just the button has been pushed
	 */
	public boolean hasReallyConverged();
	
	/**
	 * Text used as the tooltip of the threshold field.
	 */
	public String description();
	
	EditableInteger maxIterations();
	
	public void shutdown();
	
}
