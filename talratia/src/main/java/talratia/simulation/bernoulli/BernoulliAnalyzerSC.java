package talratia.simulation.bernoulli;

import talratia.classification.Classifier;
import talratia.indicators.IndicatorGroup;
import talratia.regression.Regression;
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
public class BernoulliAnalyzerSC extends BernoulliAnalyzer {

    public BernoulliAnalyzerSC(SuperPopulationIF superPop, String name) {
        super(superPop, name);
    }

    public BernoulliAnalyzerSC(SuperPopulationIF superPop) {
        super(superPop);
    }

    @Override
    public String name() {
        return "SC";
    }

    /**
     * Fixed effects where there is demographic correlation.
     */
    @Override
    public boolean fixedEffects() {
        return true;
    }

    /**
     * Always null; no regression model is supplied by this class.
     */
    protected Regression regressionModel() {
        return null;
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
        // The first indicator is dropped as the reference category, avoiding collinearity with the
        // intercept.
        list.remove(0);
        list.add("x");
        return list;
    }
}
