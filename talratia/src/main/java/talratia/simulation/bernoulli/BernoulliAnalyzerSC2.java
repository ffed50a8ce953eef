package talratia.simulation.bernoulli;

import talratia.simulation.SuperPopulationIF;

import java.util.Arrays;
import java.util.List;

/**
 * Calculates all estimates from a series of logistic regressions. Turned on or
 * off, by variables. This class is for the case of a Super Population
 * Bernoulli distribution.
 *
 */
public class BernoulliAnalyzerSC2 extends BernoulliAnalyzerSC {

    /**
     * K is accepted but not used.
     */
    public BernoulliAnalyzerSC2(SuperPopulationIF superPop, String name, int K) {
        super(superPop, name);
    }

    public BernoulliAnalyzerSC2(SuperPopulationIF superPop) {
        super(superPop);
    }

    @Override
    public String name() {
        return "SCmixed";
    }

    /**
     * Mixed-model variant: domain effects are random, so no domain indicators are used.
     */
    @Override
    public boolean fixedEffects() {
        return false;
    }

    /**
     * List of names of X variables.
     */
    @Override
    protected List<String> xVariables() {
        return Arrays.asList(new String[]{"x"});
    }

}
