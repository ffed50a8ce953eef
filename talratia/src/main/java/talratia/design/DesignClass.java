/*
 * Holds what every design shares: a display name, the sample and population datasets, the weights,
 * a Strata built from the stratum values, and an in-use flag that the selection GUI toggles.
 * Subclasses supply pi(k) and pi(i,j). The generic variance here combines those probabilities over
 * every pair of a WeightedSum's subset, and subclasses may override it with a closed form.
 */
package talratia.design;

import talratia.data.DatasetIF;
import talratia.data.role.PopulationIF;
import talratia.data.role.SampleIF;
import talratia.data.role.WeightIF;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

import matrix.BaseVec;
import matrix.Vec;

import util.concurrent.GuardedBy;
import util.contract.Invariance;
import util.contract.N0;
import util.html.HtmlCode;

/** Contains operations common to all design classes (HT) estimates.
  * 
  */
public abstract class DesignClass implements SamplingDesign,Serializable 
  { 
    @N0 private final String name;
    @N0 private final WeightIF weights;
    @GuardedBy("this") private final Strata strata;
    /**
     * DesignSelection sets this for the chosen design and clears it for the others.
     */
    private final AtomicBoolean inUse;
    
    private final Invariance invariance;
    
    /**
     * Weight vector read once at construction; Berger and PoissonSampling take pi(k) as
     * 1/w.elem(k).
     */
    protected final Vec w;
    protected final DatasetIF sample,population;
        
    public DesignClass(String name,DatasetIF sample,DatasetIF population,WeightIF weights,BaseVec stratums)
      //--------------------------------------------------
      // Constructor. 
      //--------------------------------------------------
      { this.name=name; this.weights=weights;
        this.sample=sample; this.population=population;
        this.w=weights.asVec();
        strata=new Strata(sample,population,stratums);
        invariance=new Invariance(DesignClass.class,this);
        inUse=new AtomicBoolean(false);
      }

    public DesignClass(String name,SampleIF sample,PopulationIF population,WeightIF weights,BaseVec stratums)
      //--------------------------------------------------
      // Constructor. 
      //--------------------------------------------------
      { this.name=name; this.weights=weights;
        // This constructor unwraps the role objects with actor(), while Strata still receives the
        // roles themselves.
        this.sample=sample.actor(); 
        this.population=population.actor();
        this.w=weights.asVec();
        strata=new Strata(sample,population,stratums);
        invariance=new Invariance(DesignClass.class,this);
        inUse=new AtomicBoolean(false);
      }

    /** Returns stratum-information.
      * 
      * @see talratia.design.SamplingDesign#strata()
     */  
    public Strata strata() { return strata; }

    public String name() { return name; }    

    public String toString() { return name(); }

    public boolean inUse() { return inUse.get(); }
    
    public void use() { inUse.set(true); }
    
    public void dontUse() { inUse.set(false); }
    
    
    /**
     * Makes one pi(i,j) call per ordered pair, so m subset units cost m² calls; the diagonal uses
     * pi(i,i), which each subclass shown returns as pi(i). Skipping a zero term leaves the total
     * unchanged and also keeps a row with an infinite 1/pi from turning the sum into NaN through
     * zero times infinity.
     */
    public double varianceEstimate(WeightedSum sum)
      //--------------------------------------------------
      // Sum over all pairs (i,j) of the subset, skipping
      // rows with a zero term.
      //--------------------------------------------------
      { double var=0;
        for (int i : sum.subset())
          { double i_term=sum.term(i);
            if (i_term==0) continue;
            double ai=1/pi(i);
            for (int j : sum.subset())
              { double aij=1/pi(i,j);
                double aj=1/pi(j);
                // Example: with pi(i)=0.5 and pi(i,i)=0.5 a unit's diagonal coefficient is
                // 2*2-2=2, adding twice its term squared.
                var+=(ai*aj-aij)*i_term*sum.term(j);
              }
          }
        return var;
      }
 
      
    /**
     * Counts units as the dimension of the weights' underlying vector.
     */
    public int n() { return weights.actor().dim(); }
    
 
    /**
     * Builds the HTML text of the double-sum formula that varianceEstimate computes; subset names
     * the summation set and term the letter used for each unit's value.
     */
    public static HtmlCode varianceDescription(HtmlCode subset,String term)
      { return new HtmlCode().
          text("Let a").sub("k").text(" = 1/").pi().sub("k").
              text(". The variance is estimated by").br().
          sum(new HtmlCode().
                text("i,j").in(subset),
                new HtmlCode().
                  text("(a").sub("i").text("a").sub("j").text("-").
                                   text("a").sub("ij").text(")").
                               text(term).sub("i").text(term).sub("j"));
      }
      
      
    synchronized public String description()
      { StringBuilder s=new StringBuilder();
        s.append(" Design: "+name());
        // The stratum variable is named only for stratified data; otherwise the text just ends
        // with a period.
        if (strata.stratified())
          { s.append(" (stratified by "+strata.stratumVariable().nameString()+").");
          }
        else { s.append("."); }
        return s.toString();
      }

  }
