package talratia.design;

import talratia.data.DatasetIF;
import talratia.data.role.PopulationIF;
import talratia.data.role.SampleIF;
import talratia.data.role.WeightIF;

import java.io.Serializable;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import matrix.BaseVec;

import util.concurrent.GuardedBy;

/** The Berger procedure.
  */
public class Berger extends DesignClass implements SamplingDesign,Serializable
  {
    /**
     * Maps a stratum value, as a Double, to a dense index into nh and the per-stratum arrays.
     */
    private final ConcurrentHashMap<Number,Integer> stratumMap = new ConcurrentHashMap();
    @GuardedBy("this") private Number[] strataList;
    @GuardedBy("this") private int[] nh;
    /**
     * Sum of chat over the sample units of each stratum, by the indexes of nh; summed when first
     * needed.
     */
    @GuardedBy("this") private double[] dh;
    
    public static final long serialVersionUID = 190308L;

    /** Constructs a new Berger.
      * 
      * @param sample the sample.
      * @param population  the population.
      * @param weights the weights.
     */
    public Berger(DatasetIF sample,DatasetIF population,WeightIF weights,BaseVec stratums) 
      { super("<HTML>&#960;-PS</HTML>",sample,population,weights,stratums); update_nh(); }    
    
    /** Constructs a new Berger.
      * 
      * @param sample the sample.
      * @param population  the population.
      * @param weights the weights.
     */
    public Berger(SampleIF sample,PopulationIF population,WeightIF weights,BaseVec stratums) 
      { super("<HTML>&#960;-PS</HTML>",sample,population,weights,stratums); update_nh(); }

    @Override
    public SamplingDesign forData(DatasetIF population,DatasetIF sample,WeightIF weight) 
      { return new Berger(sample,population,weight,StratumVariable.get().actor()); }

    @Override
    public SamplingDesign forData(PopulationIF population,SampleIF sample,WeightIF weight) 
      { return new Berger(sample,population,weight,StratumVariable.get().actor()); }

    @Override
    public SamplingDesign forDataWithOldStrata(DatasetIF population,DatasetIF sample,WeightIF weight) 
      { return new Berger(sample,population,weight,strata().stratumVariable()); }
      
    @Override
    public synchronized double pi(int elem) { return 1/w.elem(elem); }

    /**
     * Hajek's approximation of the joint inclusion of two units in one stratum, from their chat
     * and the stratum's sum of chat; units of different strata are included independently, and a
     * unit paired with itself has pi(i).
     */
    @Override
    public synchronized double pi(int i,int j)
      { if (dh==null)
          { dh=new double[nh.length];
            for (int k=0;k<strataList.length;k++)
              { dh[index(strataList[k])]+=chat(k); }
          }
        int h=index(strataList[i]);
        if (i==j) return pi(i);
        if (h!=index(strataList[j])) return pi(i)*pi(j);
        return pi(i)*pi(j)*(1-chat(i)*chat(j)/dh[h]); }

    @Override
    public String name() { return "<HTML>&#960;-PS</HTML>"; }
    
    @Override
    public String toString() { return name(); }

    
    /**
     * The key is widened to double because update_nh stores Double keys; an Integer key would not
     * match and the lookup would fail on unboxing.
     */
    private int index(Number stratum)
      { return stratumMap.get(stratum.doubleValue()); }
    
      
    private synchronized void update_nh()
      { 
        BaseVec sampleStrata=strata().sampleStrata();
        strataList=strata().toArray(new Number[sampleStrata.dim()]);
        int indexes=0; stratumMap.clear();
        // Strata are keyed by their double value in ascending order, so stratum index 0 is the
        // smallest sample stratum.
        Set<Double> set=sampleStrata.toVec().distinct();
        for (double stratum : new TreeSet<Double>(set))
          { stratumMap.put(stratum,indexes++); }                         
        nh=new int[indexes];
        // Counts sample units per stratum; nh must be rebuilt whenever stratumMap is, since both
        // share the same indexes.
        for (Number stratum : (Iterable<Number>)sampleStrata)
          { nh[index(stratum)]++; }
      }
      
      
    /**
     * The residual weight for unit k is 1-pi(k); a unit with weight 1 (pi=1) contributes nothing
     * to the stratum sums or to the variance.
     */
    private double chat(int k)
      //--------------------------------------------------
      // Estimate for unknown pik's.
      //--------------------------------------------------
      { return 1-pi(k); }
 
      
    private synchronized double[] calculate_bh(WeightedSum sum)
      //--------------------------------------------------
      // Per-stratum coefficients b_h; 0 where undefined.
      //--------------------------------------------------
      { int indexes=stratumMap.size();
        double[] czz=new double[indexes];
        double[] czy=new double[indexes];
        for (int k : sum.subset())
          { int index=index(strataList[k]); 
            double chat=chat(k);
            czz[index]+=chat; 
            czy[index]+=chat*sum.term(k)/pi(k);
          } 
        double[] bh=new double[indexes];
        for (int index=0;index<indexes;index++)
          { bh[index]=czy[index]/czz[index];
            if (Double.isNaN(bh[index])) 
              { bh[index]=0; }
          }
        return bh;
      }
      

    @Override
    public synchronized double varianceEstimate(WeightedSum sum)
      //--------------------------------------------------
      // Variance estimate from the residuals against the
      // per-stratum coefficients.
      //--------------------------------------------------
      { double[] bh=calculate_bh(sum); double var=0;
        for (int i:sum.subset())
          { int stratum_index=index(strataList[i]); 
            // Residual of the expanded term y_i/pi_i against its stratum coefficient b_h.
            double ei=sum.term(i)/pi(i)-bh[stratum_index];
            var+=chat(i)*ei*ei;
          }
        return var;
      }      
 
      
    /**
     * Full double sum over all ordered pairs of the subset, including k==l; it costs O(n^2) calls
     * to pi.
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
