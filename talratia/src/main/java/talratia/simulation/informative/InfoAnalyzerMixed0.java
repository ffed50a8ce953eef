/*
 * Variant of the informative analyzer that reports fixedEffects() as false and whose only
 * regressor name is "1". Its constructors pass only the population and the name on; K is ignored.
 */
package talratia.simulation.informative;

import talratia.simulation.SuperPopulationIF;

import java.util.ArrayList;
import java.util.List;

/** Experiment. <br><br>
 */
public class InfoAnalyzerMixed0
                    extends InfoAnalyzer {

  public InfoAnalyzerMixed0(SuperPopulationIF superPop, String name, int K) {
    super(superPop, name);
  }

  public InfoAnalyzerMixed0(SuperPopulationIF superPop) {
    super(superPop);
  }

  @Override
  public String name() {
    return "Satunnaisefektit, ei X";
  }

  @Override
  public boolean fixedEffects() {
    return false;
  }

  @Override
  protected List<String> xVariables() {
    List<String> list = new ArrayList<>();
    list.add("1");
    return list;
  }

}
