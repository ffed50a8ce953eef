/*
 * Estimates a domain total from every sample unit, with lambda from the whole-sample moment and
 * the domain's targets. Units outside the domain contribute d_k·z_k·lambda and units inside
 * contribute d_k·(1 + z_k·lambda), each times the observed value.
 */
package talratia.estimation;

import talratia.classes.ClassDef;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainIF;
import talratia.models.ModelProxyIF;
import talratia.models.ModelResultsIF;

import matrix.Vec;

import util.contract.PreCondition;
import util.exceptions.InternalException;

public class ModelCalIndirectDomain extends ModelCal
                   
  {
    public ModelCalIndirectDomain(DomainDefinition domains,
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
        final Vec gWeights = g_indirect(sampleDomain,domain);
        for(int k=0;k<sample().dim();k++)
          {                       
            double gelem = gWeights.elem(k);
            // NaN can still arrive from units outside the domain, which g_indirect leaves
            // unchecked; such weights count as 1.
            if(Double.isNaN(gelem))
              {
                gelem = 1;
                problem_occurred(domain);
              }
            double wk = weights.elem(k)*gelem;
            value+=wk*observed.elem(k);
            // A NaN from observed values or weights aborts the estimate rather than propagating.
            if(Double.isNaN(value))
              {
                throw new InternalException("NaN");
              }
          }
        return value;
      }
  }
