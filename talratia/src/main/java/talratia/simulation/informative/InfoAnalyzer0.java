/*
 * Fixed-effects variant of the informative analyzer that returns an empty regressor list and a
 * fixed display label. Like the base class, its regressionModel() throws
 * UnsupportedOperationException, so callers must not rely on it.
 */
package talratia.simulation.informative;

import talratia.regression.Regression;
import talratia.simulation.SuperPopulationIF;

import java.util.ArrayList;
import java.util.List;

/** Experiment. <br><br>
 */
public class InfoAnalyzer0
                    extends InfoAnalyzer {

  public InfoAnalyzer0() {}

  public InfoAnalyzer0(SuperPopulationIF superPop, String name) {
    super(superPop, name);
  }

  public InfoAnalyzer0(SuperPopulationIF superPop) {
    super(superPop);
  }

  @Override
  public String name() {
    return "Ei x, ei satunnaisefekteja";
  }

  @Override
  public boolean fixedEffects() {
    return true;
  }

  @Override
  protected List<String> xVariables() {
    return new ArrayList<String>(); // no regressors
  }

  @Override
  protected Regression regressionModel() {
    throw new UnsupportedOperationException("Not supported yet.");
  }
}
