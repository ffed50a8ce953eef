/*
 * Fixed-effects variant whose regressors are indicator columns for the domains, built from the
 * classifier of the domain variable. xVariables adds the indicators to the sample on every call
 * but to the population only once, and returns their names.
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
public class InfoAnalyzerIndicators
                    extends InfoAnalyzer {

  /**
   * Per-instance flag set after the population has received its indicator columns, so later calls
   * skip adding them again.
   */
  private boolean population_set = false;

  public InfoAnalyzerIndicators(SuperPopulationIF superPop, String name, int K) {
    super(superPop, name);
  }

  public InfoAnalyzerIndicators(SuperPopulationIF superPop) {
    super(superPop);
  }

  @Override
  public String name() {
    return "Domain-indikaattorit, ei X";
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
    if (!population_set) {
      IndicatorGroup indicators2 = new IndicatorGroup(clf, population());
      population().addAll(indicators2.components());
      population_set = true;
    }
    // The first indicator name is removed and "1" is appended; e.g. indicators named a, b, c give
    // the list b, c, "1".
    List<String> list = new ArrayList<String>(new NameList(indicators.components()));
    list.remove(0);
    list.add("1");
    return list;
  }
}
