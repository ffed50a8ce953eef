/*
 * Fixed-effects variant whose regressors are the domain indicators plus x2. xVariables adds
 * indicator columns to the sample at every call and to the population only on the first call,
 * guarded by population_appended. It returns the indicator names without the first one, followed
 * by "1" and "x2".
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
public class InfoAnalyzerIndicatorsAndX
                    extends InfoAnalyzer {

  /**
   * Per-instance flag that is set once the population has been given its indicator columns.
   */
  private boolean population_appended = false;

  public InfoAnalyzerIndicatorsAndX(SuperPopulationIF superPop, String name, int K) {
    super(superPop, name);
  }

  public InfoAnalyzerIndicatorsAndX(SuperPopulationIF superPop) {
    super(superPop);
  }

  @Override
  public String name() {
    return "Domain-indikaattorit ja x2";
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
    // E.g. indicators a, b, c give the list b, c, "1", "x2".
    List<String> list = new ArrayList<String>(new NameList(indicators.components()));
    list.remove(0);
    list.add("1");
    list.add("x2");
    return list;
  }
}
