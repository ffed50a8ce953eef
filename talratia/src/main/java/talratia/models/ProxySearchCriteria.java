/*
 * Builds a set of conditions a ModelProxy must meet and tests proxies against it. The constructor
 * creates criteria for response, weight vector, sample dataset, population, weight use and result
 * type, adds each to one SearchCriteria, sets defaults, and adds a domain-compatibility condition
 * last. The four data criteria get their values only in match, which fills them from CurrentData.
 * Each call therefore compares against the data current at that moment and overwrites what the
 * previous call stored.
 */
package talratia.models;

import talratia.data.DatasetIF;
import talratia.data.role.CurrentData;
import talratia.data.role.PopulationIF;
import talratia.data.role.ResponseIF;
import talratia.domain.DomainDefinition;
import talratia.regression.RegressionResultsIF;

import java.io.Serializable;

import matrix.Vec;

import util.patterns.Conditional;
import util.search.SearchCriteria;
import util.search.SearchCriterion;
import util.search.SearchType;

public class ProxySearchCriteria implements Serializable {
    private final SearchCriteria<ModelProxy> criteria = new SearchCriteria<>();
    private final SearchCriterion<Vec, ModelProxy> currentWeight;
    private final SearchCriterion<ResponseIF, ModelProxy> currentResponse;
    private final SearchCriterion<DatasetIF, ModelProxy> currentSample;
    private final SearchCriterion<PopulationIF, ModelProxy> currentPopulation;
    private final SearchCriterion<UsesWeights, ModelProxy> weightUse;
    private final SearchType<ModelProxy> type;
    public static final long serialVersionUID = 190308L;

    public ProxySearchCriteria(final DomainDefinition domains) {
        final Class<ModelProxy> target = ModelProxy.class;
        currentResponse = new SearchCriterion<>(ResponseIF.class, target);
        criteria.add(currentResponse);
        currentWeight = new SearchCriterion<>(Vec.class, target);
        criteria.add(currentWeight);
        currentSample = new SearchCriterion<>(DatasetIF.class, target);
        criteria.add(currentSample);
        currentPopulation = new SearchCriterion<>(PopulationIF.class, target);
        criteria.add(currentPopulation);
        weightUse = new SearchCriterion<>(UsesWeights.class, target);
        criteria.add(weightUse);
        type = new SearchType<>(target, ModelResultsIF.class);
        criteria.add(type);
        // Defaults: a proxy must report no weight use and the RegressionResultsIF result type
        // until the caller changes either.
        applyWeightUse(false); // default
        applyType(RegressionResultsIF.class);
        criteria.add(new DomainCompatibility(domains));
    }

    /**
     * Wraps the DomainDefinition given at construction as a condition and leaves the test to the
     * proxy's compatibleWithDomains.
     */
    private static class DomainCompatibility implements Conditional<ModelProxy> {
        private final DomainDefinition domains;

        public DomainCompatibility(DomainDefinition domains) {
            this.domains = domains;
        }

        public boolean condition(ModelProxy proxy) {
            return proxy.compatibleWithDomains(domains);
        }
    }

    public final void applyType(Class<? extends ModelResultsIF> cls) {
        type.set(cls);
    }

    /**
     * Calls criteria.use for UsesWeights before setting the required flag; dontApplyWeightUse
     * calls the matching dontUse with the same class.
     */
    public final void applyWeightUse(boolean use) {
        criteria.use(UsesWeights.class);
        weightUse.set(new UsesWeights(use));
    }

    public void dontApplyWeightUse() {
        criteria.dontUse(UsesWeights.class);
    }

    /**
     * All four data criteria are refreshed from CurrentData before criteria.matches runs, so the
     * result depends on the data current at call time.
     */
    public boolean match(ModelProxy proxy) {
        currentResponse.set(CurrentData.sample().response());
        currentSample.set(CurrentData.sample().actor());
        currentWeight.set(CurrentData.sample().weight().asVec());
        currentPopulation.set(CurrentData.population());
        return criteria.matches(proxy);
    }
}
