/*
 * Sets up a simulation on a one-million-unit InfoSuperPopulation with samples of 10000 units drawn
 * with probability proportional to x1. It uses the analyzer that findAnalyzer returns for the
 * given name, and K goes to the superclass unchanged.
 */
package talratia.simulation.informative;

import talratia.simulation.PPSSample;
import talratia.simulation.SamplerIF;
import talratia.simulation.SuperPopulationIF;
import talratia.simulation.SuperSimulator;

public class InfoSuperSimulator extends SuperSimulator {
       private static final int N = 1000000;
       private static final int n = 10000;
       
        public InfoSuperSimulator(String analyzer, int K) throws Exception {
           this(new InfoSuperPopulation(N),new PPSSample("x1"),analyzer,K);
        }
        
        private InfoSuperSimulator(SuperPopulationIF pop, SamplerIF sampler,
             String analyzer, int K) throws Exception {
            super(pop,sampler,findAnalyzer(analyzer,pop,sampler),N,n,K);
        }
}
