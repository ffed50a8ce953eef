/*
 * Uses the absolute measure reported by the Changeable as the convergence number, and always
 * reports a GUI. The iteration stops once that measure is at most the threshold, or once the
 * iteration limit is reached.
 */
package talratia.algorithms;

/**
 * Convergence criterion based on the maximum absolute change.
 */
public class ConvergenceAbsolute extends Convergence {

  @Override
  public double convergenceFunction(Changeable change) {
    return change.absolute();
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
    return "maximum absolute change. ";
  }

public ConvergenceAbsolute(double threshold, int maxiterations, Algorithm algorithm, boolean gui) {
	super(threshold,maxiterations,algorithm,gui);
}

}
