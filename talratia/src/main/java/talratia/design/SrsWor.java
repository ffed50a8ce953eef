/*
 * Simple random sampling without replacement, stratified by the stratum values. calculate_pi fills
 * two tables per stratum: pi=n/N, and the same-stratum pair probability pi*(n-1)/(N-1). pi(k),
 * pi(i,j) and weight(k) then look these up through each unit's stratum. varianceEstimate rebuilds
 * the tables and evaluates the generic pairwise sum in linear time by grouping terms per stratum,
 * while super_varianceEstimate and var_check give the pairwise forms for comparison.
 */
package talratia.design;

import talratia.data.DatasetIF;
import talratia.data.VecDataset;
import talratia.data.role.Population;
import talratia.data.role.PopulationIF;
import talratia.data.role.Sample;
import talratia.data.role.SampleIF;
import talratia.data.role.Weight;
import talratia.data.role.WeightIF;
import talratia.roles.RoleIF;
import talratia.roles.RoleListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import matrix.BaseVec;
import matrix.ConstantVec;
import matrix.Vec;

import util.exceptions.InternalException;

public class SrsWor extends DesignClass implements SamplingDesign,Serializable,RoleListener<DatasetIF>
//-----------------------------------------------------------
// This implements the setup for the calculation of
// 1st- and 2nd-order inclusion probabilities.
//
// (x,y)k=elements in the population,
// selected=elements in the sample.
//-----------------------------------------------------------
  { 
    /**
     * Both maps are keyed by stratum value and written only by calculate_pi, which clears them
     * before refilling.
     */
    private final ConcurrentHashMap<Number,Double> piMap=
      new ConcurrentHashMap();
    private final ConcurrentHashMap<Number,Double> pi2Map=
      new ConcurrentHashMap();
    
    public static final long serialVersionUID=190308L;
    
    /**
     * Builds constant datasets of n and N ones plus weights derived from them; n must be positive
     * and at most N, otherwise an InternalException is thrown.
     */
    public static SrsWor create(int n,int N)
      { if (n==0 || n>N) 
          { throw new InternalException("n="+n+" N="+N); }
        DatasetIF sample=new VecDataset(new BaseVec[]{new ConstantVec(n,1.0)});
        DatasetIF population=new VecDataset(new BaseVec[]{new ConstantVec(N,1.0)});
        WeightIF w=new Weight(Sample.create(sample),Population.create(population));
        BaseVec stratums=StratumVariable.get().actor();
        return new SrsWor(sample,population,w,stratums);
      }
        
      
    public SrsWor(DatasetIF sample,DatasetIF population,WeightIF weights,BaseVec stratums)
      { super("S(T)RSWOR",sample,population,weights,stratums);
        calculate_pi();
      }


    /**
     * Takes population before sample, the reverse of the other constructor;
     * forData(PopulationIF,SampleIF,...) calls it in this order.
     */
    public SrsWor(PopulationIF population,SampleIF sample,WeightIF weights,BaseVec stratums)
      { super("S(T)RSWOR",sample,population,weights,stratums);
        calculate_pi();
      }

    @Override public SrsWor forData(DatasetIF population,DatasetIF sample,WeightIF weights)
      { return new SrsWor(sample,population,weights,StratumVariable.get().actor()); }

    @Override
    public SrsWor forData(PopulationIF population,SampleIF sample,WeightIF weights)
      { return new SrsWor(population,sample,weights,StratumVariable.get().actor()); }

    /**
     * Reuses this design's stratum variable, whereas forData takes the current global one.
     */
    @Override
    public SrsWor forDataWithOldStrata(DatasetIF population,DatasetIF sample,WeightIF weights)
      { return new SrsWor(sample,population,weights,strata().stratumVariable()); }

    
    private final synchronized void calculate_pi()
      { piMap.clear();
        pi2Map.clear(); 
        Strata strata=strata();
        strata.update();
        for (Number stratum : strata.distinct())
          { double N=strata.populationSize(stratum),n=strata.sampleSize(stratum);
            // Example: N=10 and n=4 give pi=0.4 and pi2=0.4*3/9, about 0.133.
            double pi=n/N;
            double pi2=pi*(n-1)/(N-1);
            // With N=1 the pair formula gives NaN (0/0 for n=1, or zero times minus infinity for
            // n=0), so pi2 falls back to pi.
            pi2= Double.isNaN(pi2)? pi : pi2;
            piMap.put(stratum,pi);
            pi2Map.put(stratum,pi2);
        }
      }
      

    synchronized public double pi(int elem)
      //--------------------------------------------------
      // For SRSWOR, the marginal pi is the same for all
      // elems of a stratum.
      //--------------------------------------------------
      { return piMap.get(strata().get(elem)); }
    

    /**
     * Equals N/n of the unit's stratum, for example 2.5 for n=4 of N=10.
     */
    synchronized public double weight(int elem) { return 1/pi(elem); }

    
    synchronized public double pi(int i,int j)
      //--------------------------------------------------
      // We have different second-order inclusion probabilities
      // for units in the same stratum.
      //--------------------------------------------------
      { Strata strata=strata();
        // Units in different strata are drawn independently, so their pair probability is the
        // product.
        return i==j? piMap.get(strata.get(i)) : 
          (strata.inSameStratum(i,j)? pi2Map.get(strata.get(i))
                                   : pi(i)*pi(j));
      }


    synchronized public String description()
      { Strata strata=strata();
        StringBuilder s=new StringBuilder();
        s.append(" Design: "+
          (strata.stratified() ? "STRSWOR" : "SRSWOR"));
        if (strata.stratified())
          { s.append(" (stratified by "+strata.stratumVariable().nameString()+")"); }           
        return s.toString();
      }

      
    public void update(Vec w)
      { calculate_pi(); }

    
    public void newActor(RoleIF<DatasetIF> role) { calculate_pi(); }
      
    
    private class VariableListener implements RoleListener<BaseVec>
      { public void newActor(RoleIF<BaseVec> role) 
          { if (!role.isEmpty())
              { calculate_pi(); }
          }
      }  


    public double super_varianceEstimate(WeightedSum sum)
      { return super.varianceEstimate(sum); }

      
    /**
     * The tables are recomputed first; every subset unit's stratum must appear in
     * strata.distinct(), because ej holds lists only for those strata.
     */
    public double varianceEstimate(WeightedSum sum)
      { Strata strata=strata();
        calculate_pi();
        Map<Number,List<Double>> ej=new HashMap();
        for (Number stratum : strata.distinct())
          { ej.put(stratum,new ArrayList()); }
        for (int k : sum.subset()) 
          { Number stratum=strata.get(k);
            ej.get(stratum).add(sum.term(k));
          }
        // Per-stratum totals S_h of the terms, reused by every unit of that stratum in sum2.
        Map<Number,Double> sum_ej=new HashMap();
        for (Number stratum : strata.distinct())
          { double stratum_sum=0; 
            for (double elem : ej.get(stratum))
              { stratum_sum+=elem; }
            sum_ej.put(stratum,stratum_sum);
          }
        // as=1/pi, as2=1/pi² and a2s=1/pi2; a stratum with no table entry gets zeros and so adds
        // nothing.
        Map<Number,Double> as=new HashMap(),as2=new HashMap(),a2s=new HashMap(); 
        for (Number stratum : strata.distinct())
          { if (piMap.get(stratum)!=null)
              { as.put(stratum,1/piMap.get(stratum));
                as2.put(stratum,as.get(stratum)*as.get(stratum));
                a2s.put(stratum,1/pi2Map.get(stratum));
              }
            else
              { as.put(stratum,0.0);
                as2.put(stratum,0.0);
                a2s.put(stratum,0.0);
              }
          }
        // Diagonal plus the minus t_k² share of the same-stratum pairs, giving (1/pi2 - 1/pi)
        // t_k².
        double sum1=0;
        for (int k : sum.subset())
          { Number stratum=strata.get(k);
            sum1+=(a2s.get(stratum)-as.get(stratum))*sum.term(k)*sum.term(k);
          }
        // Same-stratum cross products: (1/pi² - 1/pi2) t_k S_h. Added to sum1, this equals the
        // generic pairwise sum, because pairs across strata have a zero coefficient.
        double sum2=0;
        for (int k : sum.subset())
          { Number stratum=strata.get(k);
            sum2+=(as2.get(stratum)-a2s.get(stratum))*sum.term(k)*sum_ej.get(stratum);
          }
        double var=sum1+sum2;
        // A NaN total is reported as 0.
        var= Double.isNaN(var)? 0 : var;
        return var;
      }

      
      
    /**
     * Full pairwise sum through pi(k,l), without the zero-term skip, for checking the closed form.
     */
    public double var_check(WeightedSum sum)
      { double var=0;
        for (int k : sum.subset())
          { for (int l : sum.subset())
              { double ak=1/pi(k),al=1/pi(l);
                double akl=1/pi(k,l);
                var+=(ak*al-akl)*sum.term(k)*sum.term(l);
              }
          }
        return var;
      }
      
  }
