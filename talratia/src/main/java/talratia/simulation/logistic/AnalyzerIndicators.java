/*
 * Fixed-effects analyzer that models the outcome on domain indicator variables. xVariables()
 * builds a classifier over the sample's domain variable and adds one indicator per class to the
 * sample data. It maps the same classifier onto the population data and adds the matching
 * indicators there too. It then returns the indicator names without the first.
 */
package talratia.simulation.logistic;

import talratia.classification.Classifier;
import talratia.classification.SingleClassification;
import talratia.indicators.IndicatorGroup;
import talratia.simulation.SuperPopulationIF;
import talratia.simulation.informative.InfoAnalyzer;

import java.util.ArrayList;
import java.util.List;

import util.name.NameList;

public class AnalyzerIndicators extends InfoAnalyzer {
    
    public AnalyzerIndicators(SuperPopulationIF superPop, String name, int K) {
        super(superPop,name);
    }
    
    public AnalyzerIndicators(SuperPopulationIF superPop) {
         super(superPop);
    }
    
    @Override
    public String name() {
         return "Domain-indikaattorit";
    }
    
    @Override
    public boolean fixedEffects() {
        return true;
    }
    
    @Override
    protected List<String> xVariables() {
        Classifier clf = SingleClassification.create(sample.actor(),
                                           sample.actor().variable(domainName()));
        IndicatorGroup indicators = new IndicatorGroup(clf,sample.actor());
        sample.actor().addAll(indicators.components());
        Classifier clfPop = clf.forData(population.actor());
        IndicatorGroup popIndicators =  new IndicatorGroup(clfPop,population.actor());
        population.actor().addAll(popIndicators.components());
        List<String> list = new ArrayList<>();
        list.addAll(new NameList(indicators.components()));
        // Dropping the first name leaves one domain without its own indicator term; that column
        // itself stays in both datasets.
        list.remove(0);
        return list;
    }
}
