/*
 * Estimates a domain total by summing design weight times g-weight times observed value over the
 * domain's sample units. The multiplier uses the whole-sample moment matrix but the domain's
 * population count and fitted total.
 */
package talratia.estimation;

import talratia.classes.ClassDef;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainIF;
import talratia.models.ModelProxyIF;
import talratia.models.ModelResultsIF;

import matrix.Vec;

import util.contract.PreCondition;

public class ModelCalIndirectDomainD2 extends ModelCal {                   
    public ModelCalIndirectDomainD2(DomainDefinition domains,
                         ClassDef cls, 
                         ModelProxyIF<? extends ModelResultsIF> proxy )
      {
        super(domains,cls,proxy);        
      }
                                                    
    @Override
    protected synchronized void initCalculations()throws Exception 
      {
      super.initCalculations();
      }
    
    @Override
    public double value(DomainIF domain)
      {
        PreCondition.notNull("domain",domain);
        DomainIF sampleDomain = domain.forData(sample());
        double value = 0;
        // Units outside the domain get g_k = z_k·lambda in g_indirect, but the loop adds only
        // domain units, so each summed weight is d_k(1 + z_k·lambda).
        final Vec gWeights = g_indirect(sampleDomain,domain);
        
        for(int k:sampleDomain)
          {            
            double wk = weights.elem(k)*gWeights.elem(k);
            value+=wk*observed.elem(k);
           }
        return value;
      }
  }
