/*
 * Poisson sampling design whose unit probabilities come from the weights and whose variance
 * reduces to a single sum over the subset.
 */
package talratia.design;

import talratia.data.DatasetIF;
import talratia.data.role.PopulationIF;
import talratia.data.role.SampleIF;
import talratia.data.role.WeightIF;

import matrix.BaseVec;

/** Poisson sampling.
  * 
  * The first-order inclusion probability is pi=1/q, where q is the weight;
  * distinct units are included independently.
  * 
  */
public class PoissonSampling extends DesignClass
  {
    public PoissonSampling(DatasetIF sample,DatasetIF population,WeightIF weights,BaseVec stratums) 
      { super("Poisson Sampling",sample,population,weights,stratums); }    
    
    public PoissonSampling(SampleIF sample,PopulationIF population,WeightIF weights,BaseVec stratums) 
      { super("Poisson Sampling",sample,population,weights,stratums); }

    @Override public PoissonSampling forData(DatasetIF population,DatasetIF sample,WeightIF weight) 
      { return new PoissonSampling(sample,population,weight,StratumVariable.get().actor()); }

    @Override
    public PoissonSampling forData(PopulationIF population,SampleIF sample,WeightIF weight) 
      { return new PoissonSampling(sample,population,weight,StratumVariable.get().actor()); }

    @Override
    public PoissonSampling forDataWithOldStrata(DatasetIF population,DatasetIF sample,WeightIF weight) 
      { return new PoissonSampling(sample,population,weight,strata().stratumVariable()); }
    
    
    @Override synchronized public double pi(int elem) { return 1/w.elem(elem); }

    /**
     * Distinct units are independent, so their pair probability is the product; a unit paired with
     * itself gives pi(i).
     */
    @Override public double pi(int i,int j) { return i==j? pi(i) : pi(i)*pi(j); }

    
    /**
     * Independent pairs make each off-diagonal coefficient a_k a_l - 1/(pi_k pi_l) zero, so only
     * the diagonal (a_k² - a_k) t_k² remains. Example: a weight of 4 gives pi=0.25, a_k=4 and a
     * coefficient of 12, so a term of 2 adds 48.
     */
    @Override public double varianceEstimate(WeightedSum sum)
      { double var=0;
        for (int k : sum.subset())
          { double ak=1/pi(k);
            var+=(ak*ak-ak)*Math.pow(sum.term(k),2);
          }
        return var;
      }

  }
