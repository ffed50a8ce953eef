/*
 * Fixed-effects variant of the informative analyzer whose only regressor is x2, with x1 left out.
 * Its three-argument constructor passes the population and the name on and ignores K.
 */
package talratia.simulation.informative;

import talratia.simulation.SuperPopulationIF;

import java.util.Arrays;
import java.util.List;

/** Experiment. <br><br>
 */
public class InfoAnalyzerXOnly
                    extends InfoAnalyzer {

  public InfoAnalyzerXOnly() {}

  public InfoAnalyzerXOnly(SuperPopulationIF superPop, String name, int K) {
    super(superPop, name);
  }

  public InfoAnalyzerXOnly(SuperPopulationIF superPop) {
    super(superPop);
  }

  @Override
  public String name() {
    return " X2 ";
  }

  @Override
  public boolean fixedEffects() {
    return true; // true = fixed effects model
  }

  @Override
  protected List<String> xVariables() {
    return Arrays.asList("x2");
  }
}
