/*
 * Fixed-effects variant whose regressors are the domain indicators plus x1. xVariables rebuilds
 * the indicator columns on the sample at every call but adds them to the population only on the
 * first call, tracked by populationIndicatorsAdded. It returns the indicator names without the
 * first one, then "1" and "x1".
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
public class InfoAnalyzerIndicatorsAndPpsX
                    extends InfoAnalyzer {

  public InfoAnalyzerIndicatorsAndPpsX(SuperPopulationIF superPop, String name, int K) {
    super(superPop, name);
  }

  public InfoAnalyzerIndicatorsAndPpsX(SuperPopulationIF superPop) {
    super(superPop);
  }

  @Override
  public String name() {
    return "Domain-indikaattorit ja X1";
  }

  @Override
  public boolean fixedEffects() {
    return true;
  }

  /**
   * Per-instance flag that is set once the population has been given its indicator columns.
   */
  private boolean populationIndicatorsAdded = false;

  /**
   * Like the sibling classes, this adds indicator columns to the population only on the first
   * call.
   */
  @Override
  protected List<String> xVariables() {
    Classifier clf = domainVariable().actor();
    IndicatorGroup indicators = new IndicatorGroup(clf, sample.actor());
    sample.actor().addAll(indicators.components());    
    if (!populationIndicatorsAdded) {
      IndicatorGroup indicators2 = new IndicatorGroup(clf, population());
      population().addAll(indicators2.components());    
      populationIndicatorsAdded = true;
    }
    // Order of the result: the remaining indicator names, then "1", then "x1"; e.g. indicators a,
    // b, c give b, c, "1", "x1".
    List<String> list = new ArrayList<String>(new NameList(indicators.components()));
    list.remove(0);
    list.add("1");
    list.add("x1");
    return list;
  }
}
