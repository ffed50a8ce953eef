/*
 * Uses the relative measure reported by the Changeable as the convergence number, and always
 * reports a GUI. The iteration stops once that measure is at most the threshold, or once the
 * iteration limit is reached.
 */
package talratia.algorithms;

/**
 * Convergence criterion based on the relative change.
 */
public class ConvergenceRelative extends Convergence {
  

  @Override
  public double convergenceFunction(Changeable change) {
    return change.relative();
  }

  /* (non-Javadoc)
   * @see talratia.algorithms.ConvergenceCriterion#hasGui()
   */
  @Override
  public boolean hasGui() {
    return true;
  }

  @Override
  public String description(){
    return "relative absolute change. ";
  }

public ConvergenceRelative(double threshold, int maxiterations, Algorithm algorithm, boolean gui) {
	super(threshold,maxiterations,algorithm,gui);
}

}
