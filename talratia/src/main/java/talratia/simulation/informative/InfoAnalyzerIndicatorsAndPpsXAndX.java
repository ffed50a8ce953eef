/*
 * Fixed-effects variant whose regressors are the domain indicators plus x1 and x2. The sample
 * receives fresh indicator columns at every call of xVariables, while the population receives them
 * only on the first call, guarded by population_appended. The returned names drop the first
 * indicator and end with "1", "x1" and "x2".
 */
package talratia.simulation.informative;

import talratia.classification.Classifier;
import talratia.indicators.IndicatorGroup;
import talratia.simulation.SuperPopulationIF;

import java.util.ArrayList;
import java.util.List;

import util.name.NameList;

/** Experiment. <br><br>
 */
public class InfoAnalyzerIndicatorsAndPpsXAndX
                    extends InfoAnalyzer {

  /**
   * Per-instance flag that is set once the population has been given its indicator columns.
   */
  private boolean population_appended = false;

  public InfoAnalyzerIndicatorsAndPpsXAndX(SuperPopulationIF superPop, String name, int K) {
    super(superPop, name);
  }

  public InfoAnalyzerIndicatorsAndPpsXAndX(SuperPopulationIF superPop) {
    super(superPop);
  }

  @Override
  public String name() {
    return "Domain-indikaattorit, X1, X2";
  }

  @Override
  public boolean fixedEffects() {
    return true;
  }

  @Override
  protected List<String> xVariables() {
    Classifier clf = domainVariable().actor();
    IndicatorGroup indicators = new IndicatorGroup(clf, sample.actor());
    sample.actor().addAll(indicators.components());
    if (!population_appended) {
      IndicatorGroup indicators2 = new IndicatorGroup(clf, population());
      population().addAll(indicators2.components());
      population_appended = true;
    }
    // E.g. indicators a, b, c give the list b, c, "1", "x1", "x2".
    List<String> list = new ArrayList<String>(new NameList(indicators.components()));
    list.remove(0);
    list.add("1");
    list.add("x1");
    list.add("x2");
    return list;
  }
}
