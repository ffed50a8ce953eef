package talratia.simulation.bernoulli;

import talratia.classification.Classifier;
import talratia.indicators.IndicatorGroup;
import talratia.simulation.SuperPopulationIF;

import java.util.ArrayList;
import java.util.List;

import util.name.NameList;

/**
 * Calculates all estimates from a series of logistic regressions. Turned on or
 * off, by variables. This class is for the case of a Super Population
 * Bernoulli distribution.
 *
 */
public class BernoulliAnalyzerSS extends BernoulliAnalyzer {

    public BernoulliAnalyzerSS(SuperPopulationIF superPop, String name) {
        super(superPop, name);
    }

    public BernoulliAnalyzerSS(SuperPopulationIF superPop) {
        super(superPop);
    }

    @Override
    public boolean fixedEffects() {
        return true;
    }

    @Override
    public String name() {
        return "SS";
    }

    /**
     * List of names of X variables: the domain indicators except the first,
     * followed by x.
     */
    @Override
    protected List<String> xVariables() {
        Classifier clf = domainVariable().actor();
        IndicatorGroup indicators = new IndicatorGroup(clf, sample.actor());
        // Indicator columns are added to the sample data so the regression can find them by name.
        sample.actor().addAll(indicators.components());
        List<String> list = new ArrayList<String>(new NameList<>(indicators.components()));
        // The first indicator is the reference category and is left out.
        list.remove(0);
        list.add("x");
        return list;
    }
}
