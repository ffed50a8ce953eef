/*
 * Runs the Bernoulli study with an SrsWorSample sampler, n = N/100 = 10,000 units and 1000
 * iterations; the private constructor lets one population instance go to both the analyzer and the
 * superclass.
 */
package talratia.simulation.bernoulli;

import talratia.simulation.SamplerIF;
import talratia.simulation.SrsWorSample;
import talratia.simulation.SuperPopulationIF;
import talratia.simulation.SuperSimulator;

public class BernoulliSuperSimulator extends SuperSimulator {

    public BernoulliSuperSimulator() throws Exception {
        this(new BernoulliSuperPopulation(), new SrsWorSample());
    }

    private BernoulliSuperSimulator(SuperPopulationIF pop, SamplerIF sample) throws Exception {
        super(pop, sample, 
                new BernoulliAnalyzerSS2(pop),
                BernoulliSuperPopulation.N, BernoulliSuperPopulation.N / 100, 1000);
    }
}
