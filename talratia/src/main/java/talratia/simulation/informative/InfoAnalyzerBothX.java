/*
 * Fixed-effects variant of the informative analyzer whose model uses the regressors x1 and x2. Its
 * three-argument constructor passes only the population and the name to the superclass and ignores
 * K.
 */
package talratia.simulation.informative;

import talratia.simulation.SuperPopulationIF;

import java.util.Arrays;
import java.util.List;

/** Experiment. <br><br>
 */
public class InfoAnalyzerBothX
                    extends InfoAnalyzer {

  public InfoAnalyzerBothX() {}

  public InfoAnalyzerBothX(SuperPopulationIF superPop, String name, int K) {
    super(superPop, name);
  }

  public InfoAnalyzerBothX(SuperPopulationIF superPop) {
    super(superPop);
  }

  @Override
  public String name() {
    return "pps-X ja x2, ei satunnaisefekteja";
  }

  @Override
  public boolean fixedEffects() {
    return true;
  }

  /**
   * Uses both the pps variable x1 and x2 as fixed regressors.
   */
  @Override
  protected List<String> xVariables() {
    return Arrays.asList("x1", "x2");
  }
}
