/*
 * Variant of the informative analyzer that reports fixedEffects() as false and uses the regressor
 * names "1", "x1" and "x2". Its three-argument constructor ignores K.
 */
package talratia.simulation.informative;

import talratia.simulation.SuperPopulationIF;

import java.util.Arrays;
import java.util.List;

/** Experiment. <br><br>
 */
public class InfoAnalyzerMixedX12
                    extends InfoAnalyzer {

  public InfoAnalyzerMixedX12(SuperPopulationIF superPop, String name, int K) {
    super(superPop, name);
  }

  public InfoAnalyzerMixedX12(SuperPopulationIF superPop) {
    super(superPop);
  }

  @Override
  public String name() {
    return "pps-X, X ja satunnaisefektit";
  }

  @Override
  public boolean fixedEffects() {
    return false;
  }

  @Override
  protected List<String> xVariables() {
    return Arrays.asList("1", "x1", "x2");
  }

}
