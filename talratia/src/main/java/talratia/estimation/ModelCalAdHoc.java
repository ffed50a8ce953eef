/*
 * Estimates domain totals with a regression estimator of observed values on fitted values. It
 * takes weighted sample sums, adds a slope times the gap between population and weighted sample
 * fitted sums, and adds an intercept times the gap between the true and estimated domain size.
 * initCalculations fits the weighted slope and intercept once, and value and populationEstimate
 * depend on it having run.
 */
package talratia.estimation;

import talratia.classes.ClassDef;
import talratia.data.DatasetIF;
import talratia.data.role.CellSize;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainIF;
import talratia.models.ModelProxyIF;
import talratia.models.ModelResultsIF;

import matrix.Vec;

import util.concurrent.GuardedBy;
import util.contract.PreCondition;

public class ModelCalAdHoc extends ModelCal
  {
    /**
     * Weighted least-squares slope and intercept of observed on fitted values; yd and mud hold
     * d_k·y_k and d_k·yhat_k.
     */
    @GuardedBy("this")
    private double beta;
    @GuardedBy("this") 
    private double an;
    @GuardedBy("this")
    private Vec yd, mud;

    public ModelCalAdHoc(DomainDefinition domains,
                         ClassDef cls, 
                         ModelProxyIF<? extends ModelResultsIF> proxy )
      {
        super(domains,cls,proxy);        
      }
        
    @Override
    protected void initCalculations()throws Exception 
      {
       super.initCalculations();
       final Vec d = weights;
       yd = observed.weightedBy(d);
       mud = yhat.weightedBy(d);
       
       double ymean = yd.sum()/d.sum();
       double mumean = mud.sum()/d.sum();
       
       Vec mudiff = yhat.minus(mumean);
       Vec ydiff = observed.minus(ymean);
       
       // Slope = Σ d (mu − mean mu)(y − mean y) / Σ d (mu − mean mu)².
       double b1 = d.weightedBy(mudiff).weightedBy(ydiff).sum();
       double b2 = d.weightedBy(mudiff.square()).sum();
  
       beta = b1/b2;    
       double n = population().dim();
       
       // Intercept = weighted mean of y minus the slope times the weighted mean of fitted values.
       an = yd.sum()/d.sum() - beta*mud.sum()/d.sum();
      }
 
    
    @Override
    public double value(DomainIF domain)
      {       
        PreCondition.notNull("domain",domain);
        DatasetIF population = model().context().population().actor();
        DatasetIF sample = model().context().sample().actor();
        DomainIF popDomain = domain.forData(population);
        DomainIF sampleDomain = domain.forData(sample);
        
        double fitsum = fitSumInPopulation(domain);   
        
        CellSize cellSize = model().context().population().cellSize();
        double value = 0;
        value+=yd.sum(sampleDomain);
        value+=beta*fitsum;
        value-=beta*mud.sum(sampleDomain);
     
 
        // Example: yd sum 200, slope 2, fitted sums of 100 in the population and 90 in the sample,
        // Nd 50, estimate 48 and intercept 1 give 200 + 20 + 2 = 222.
        double n = popDomain.size(cellSize);
       
        double nhat = weights.sum(sampleDomain);
        double corr = (n-nhat)*an;   
        value = value+corr;       
        return value;
      }
    
    /**
     * Same formula for the whole population, with the population record count as N.
     */
    public double populationEstimate()
      {       
        double value = 0;
        value+=yd.sum();
        double fitsum = fitInPopulation.sum();
        value+=beta*fitsum;
        value-=beta*mud.sum();
     
        double n = population().dim();
        double nhat = weights.sum();
        double corr = (n-nhat)*an;        
        value = value+corr;       
        return value;
      }
  }
