/*
 * Estimates a domain total as the sum, over the domain's sample units, of design weight times
 * g-weight times observed value, where g comes from calibrating the domain's own sample units to
 * the domain's population count and fitted total.
 */
package talratia.estimation;

import talratia.classes.ClassDef;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainIF;
import talratia.models.ModelProxyIF;
import talratia.models.ModelResultsIF;

import matrix.Vec;

import util.contract.PreCondition;

/**
 * Calibration happens at domain level, not at population level.
 */
public class ModelCalDomainLevel extends ModelCal {

    public ModelCalDomainLevel(DomainDefinition domains, ClassDef cls,
            ModelProxyIF<? extends ModelResultsIF> proxy) {
        super(domains, cls, proxy);
    }

    @Override
    protected synchronized void initCalculations() throws Exception {
        super.initCalculations();
    }

    @Override
    public double value(DomainIF domain) {
        PreCondition.notNull("domain", domain);
        DomainIF sampleDomain = domain.forData(sample());
        // g is 0 outside sampleDomain, but the loop visits only domain units.
        Vec gWeights = g(sampleDomain, domain);
        double value = 0;
        for (int k : sampleDomain) {
            double wk = weights.elem(k) * gWeights.elem(k);
            value += wk * observed.elem(k);
        }
        return value;
    }
}
