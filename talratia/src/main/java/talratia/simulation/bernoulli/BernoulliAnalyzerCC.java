package talratia.simulation.bernoulli;

import talratia.simulation.SuperPopulationIF;

/**
 * Calculates all estimates from a series of logistic regressions. Turned on or
 * off, by variables. This class is for the case of a Super Population
 * Bernoulli distribution.
 *
 */
public class BernoulliAnalyzerCC extends BernoulliAnalyzer {

    /**
     * K is accepted but not used.
     */
    public BernoulliAnalyzerCC(SuperPopulationIF superPop, String name, int K) {
        super(superPop, name);
    }

    public BernoulliAnalyzerCC(SuperPopulationIF superPop) {
        super(superPop);
    }

    /**
     * Short label identifying this analysis variant in output.
     */
    @Override
    public String name() {
        return "CC";
    }

    /**
     * Uses fixed effects.
     */
    @Override
    public boolean fixedEffects() {
        return true;
    }
}
