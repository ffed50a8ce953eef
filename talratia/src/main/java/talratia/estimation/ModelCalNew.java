/*
 * Estimates domain totals by combining a whole-population regression estimate, scaled to the
 * domain's share of units, with a domain correction for the fitted mean and a domain residual
 * term. initCalculations fits the weighted sample means and slope once, and value reads them.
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
import matrix.VecProd;

import util.concurrent.GuardedBy;
import util.contract.PreCondition;

public class ModelCalNew extends  ModelCal                    
  {
     
    /**
     * Weighted slope of observed on fitted values around the weighted fitted mean; the _sa fields
     * are weighted sample means and y_hat_mean_U is the population fitted mean.
     */
    @GuardedBy("this")
    private double bsa;
    private double y_mean_sa;
    private double y_hat_mean_sa;
    private double y_hat_mean_U;

    public ModelCalNew(DomainDefinition domains,
                         ClassDef cls, 
                         ModelProxyIF<? extends ModelResultsIF> proxy )
      {
        super(domains,cls,proxy);        
      }
        
    @Override
    protected void initCalculations()throws Exception 
      {
       super.initCalculations();

       y_mean_sa= observed.weightedBy(weights).sum()/weights.sum();

       y_hat_mean_sa= yhat.weightedBy(weights).sum()/weights.sum();

       DatasetIF population = model().context().population().actor();
       double n = population.dim();

       // The population fitted mean uses the population record count.
       y_hat_mean_U = fitInPopulation.sum()/n;
       Vec y_hat_diff = yhat.minus(y_hat_mean_sa);

       bsa = weights.weightedBy(y_hat_diff).weightedBy(observed).sum()/weights.weightedBy(y_hat_diff.square()).sum();
      }
 
    
    @Override
    public double value(DomainIF domain)
      {
        PreCondition.notNull("domain",domain);
        DomainIF popDomain = domain.forData(population());
        DomainIF sampleDomain = domain.forData(sample());

        CellSize cellSize = model().context().population().cellSize();

        // Population and domain sizes both come from the cell size role.
        double N = cellSize.asVec().sum();
        double Nd = popDomain.size(cellSize);
        double Nhatd = weights.sum(sampleDomain);

        double y_hat_mean_ud = fitSumInPopulation(domain)/Nd;
        // Regression estimate of the population total of observed values.
        double y_hat_full = N*(y_mean_sa+(y_hat_mean_U-y_hat_mean_sa)*bsa);

        double y_mean_sda = new VecProd(observed, weights).sum(sampleDomain)/weights.sum(sampleDomain);
        double y_hat_mean_sda = new VecProd(yhat, weights).sum(sampleDomain)/weights.sum(sampleDomain);

        // Domain deviation of the weighted mean of observed values from the whole-sample mean, net
        // of what the slope explains through fitted values; an empty sample domain gives 0/0 here
        // and a NaN result.
        double gd = y_mean_sda - y_mean_sa - (y_hat_mean_sda - y_hat_mean_sa)*bsa;

        double value = (Nd/N)*y_hat_full + Nd*(y_hat_mean_ud - y_hat_mean_U)*bsa + Nhatd*gd;

        return value;
      }
  }
