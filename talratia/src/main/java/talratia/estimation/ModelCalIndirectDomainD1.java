/*
 * Estimates a domain total by summing design weight times g-weight times observed value over the
 * domain's sample units. The multiplier is solved from the domain's own moment matrix and the
 * domain's population targets.
 */
package talratia.estimation;

import talratia.classes.ClassDef;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainIF;
import talratia.models.ModelProxyIF;
import talratia.models.ModelResultsIF;

import matrix.Vec;

import util.contract.PreCondition;

public class ModelCalIndirectDomainD1 extends ModelCal {                   
    public ModelCalIndirectDomainD1(DomainDefinition domains,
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
        // g_indirect_domain also fills units outside the domain, but only domain units are summed
        // here.
        final Vec gWeights = g_indirect_domain(sampleDomain,domain);
        
        for(int k:sampleDomain)
          {            
            double wk = weights.elem(k)*gWeights.elem(k);
            value+=wk*observed.elem(k);
           }
        return value;
      }
  }
