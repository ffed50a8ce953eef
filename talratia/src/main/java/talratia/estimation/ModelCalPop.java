package talratia.estimation;

import talratia.classes.ClassDef;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainIF;
import talratia.domain.WholeSet;
import talratia.models.ModelProxyIF;
import talratia.models.ModelResultsIF;

import matrix.Vec;

import util.contract.PreCondition;

/**
 * Calibration happens at population level: the factors g_k are calibrated on the population size
 * and the population sum of fitted values, and the same factors serve every domain.
 */
public class ModelCalPop extends ModelCal {

    public ModelCalPop(DomainDefinition domains, ClassDef cls,
            ModelProxyIF<? extends ModelResultsIF> proxy) {
        super(domains, cls, proxy);
    }

    /**
     * Weighted total of y in the domain with factors calibrated on the whole sample and the whole
     * population.
     */
    @Override
    public double value(DomainIF domain) {
        PreCondition.notNull("domain", domain);
        // The g vector spans the whole sample, so it can be indexed by any sample unit k of the
        // domain.
        DomainIF sampleDomain = domain.forData(sample());
        // With the whole sample as the set, a singular moment is charged to every domain.
        Vec gWeights = g(new WholeSet(sample()), domain);
        double value = 0;
        for (int k : sampleDomain) {
            double wk = weights.elem(k) * gWeights.elem(k);
            value += wk * observed.elem(k);
        }
        return value;
    }
}
