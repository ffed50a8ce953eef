/*
 * Variant of the informative analyzer that reports fixedEffects() as false and uses the regressor
 * names "1" and "x2". Its three-argument constructor ignores K.
 */
package talratia.simulation.informative;

import talratia.simulation.SuperPopulationIF;

import java.util.Arrays;
import java.util.List;

public class InfoAnalyzerMixedX2
                    extends InfoAnalyzer {

  public InfoAnalyzerMixedX2(SuperPopulationIF superPop, String name, int K) {
    super(superPop, name);
  }

  public InfoAnalyzerMixedX2(SuperPopulationIF superPop) {
    super(superPop);
  }

  @Override
  public String name() {
    return " X2  ja efektit";
  }

  @Override
  public boolean fixedEffects() {
    return false;
  }

  @Override
  protected List<String> xVariables() {
    return Arrays.asList("1", "x2");
  }

}
