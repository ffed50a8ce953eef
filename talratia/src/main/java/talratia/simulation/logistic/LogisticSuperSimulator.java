/*
 * Connects a LogisticSuperPopulation of one million units, a PPS sampler sized by x1 and a named
 * analyzer to SuperSimulator, with a sample size of 10000. The second constructor always passes
 * these fixed N and n, even when it is given another population.
 */
package talratia.simulation.logistic;

import talratia.simulation.PPSSample;
import talratia.simulation.SamplerIF;
import talratia.simulation.SuperPopulationIF;
import talratia.simulation.SuperSimulator;

public class LogisticSuperSimulator extends SuperSimulator {
    
    private static final int N=1000000;
    private static final int n=10000;
    
    public LogisticSuperSimulator(String analyzerName, int K) throws Exception {
       this(new LogisticSuperPopulation(N),new PPSSample(LogisticSuperPopulation.SIZE),analyzerName,K);
    }
    
    public LogisticSuperSimulator(SuperPopulationIF pop, SamplerIF sampler, String analyzerName, int K) throws Exception {
        super(pop, sampler, findAnalyzer(analyzerName,pop,sampler), N,n,K);
        
    }
    
    
    
}
