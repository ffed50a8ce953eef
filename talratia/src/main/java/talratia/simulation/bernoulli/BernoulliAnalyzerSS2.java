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
public class BernoulliAnalyzerSS2 extends BernoulliAnalyzerSS {

    /**
     * K is accepted but not used.
     */
    public BernoulliAnalyzerSS2(SuperPopulationIF superPop, String name, int K) {
        super(superPop, name);
    }

    public BernoulliAnalyzerSS2(SuperPopulationIF superPop) {
        super(superPop);
    }

    /**
     * Mixed-model variant using random domain effects instead of indicators.
     */
    @Override
    public boolean fixedEffects() {
        return false;
    }

    @Override
    public String name() {
        return "SSmixed";
    }

    /**
     * List of names of X variables.
     */
    @Override
    protected List<String> xVariables() {
        return Arrays.asList(new String[]{"x"});
    }

}
