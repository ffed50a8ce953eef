/*
 * Solves one calibration multiplier over the whole sample against the population count and total
 * fitted value, and checks that the calibrated weights reproduce those totals. The same g-weights
 * then serve every domain's weighted sum of observed values. initCalculations must run before
 * value, since lambda is set there.
 */
package talratia.estimation;

import talratia.classes.ClassDef;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainIF;
import talratia.models.ModelProxyIF;
import talratia.models.ModelResultsIF;

import matrix.Matrix;
import matrix.SingularException;
import matrix.Vec;

import util.concurrent.GuardedBy;
import util.contract.PreCondition;

/**
 * Calibration is computed once at population level; the resulting
 * weights are applied to every domain.
 */
public class ModelCalGX extends ModelCal
  {                                                   
    /**
     * Row vector of the two calibration multipliers, shared by value and checkCalibration.
     */
    @GuardedBy("this")
    private Vec lambda;
    
    public ModelCalGX(DomainDefinition domains,
                         ClassDef cls, 
                         ModelProxyIF<? extends ModelResultsIF> proxy )
      {
        super(domains,cls,proxy);        
      }
                                                    
    @Override
    protected synchronized void initCalculations()throws Exception 
      {
      super.initCalculations();
      double md[][] = new double[2][2];            
      for(int k=0;k<sample().dim();k++)
        {
          // Outer product z_k' z_k, accumulated with weight a_k into the whole-sample moment
          // matrix.
          Matrix zz = zMatrix.row(k).t().prod(zMatrix.row(k));
          double a_k = weights.elem(k);
          for(int i=0;i<2;i++)
            for(int j=0;j<2;j++)
              {
                md[i][j]+=a_k*zz.elem(i,j);
              }
        }
      Matrix moment = Matrix.create(md);
      double zsumd[]=new double[2];
      for(int k=0;k<sample().dim();k++)
        {
          double a_k = weights.elem(k);
          Vec zv = zMatrix.row(k);
          for(int i=0;i<2;i++)
            {
              zsumd[i]+=a_k*zv.elem(i);
            }
          }            
       Vec zsum = Vec.create(zsumd);
       // Population targets: the number of population units and the total fitted value.
       Vec zsum_u = Vec.create(new double []{population().dim(),fitInPopulation.sum().doubleValue()});
       try 
         {                
           lambda = zsum_u.minus(zsum).t().prod(moment.inv());
         }
       catch(SingularException ex)
         {
           // Singular moment: zero multipliers, so every g-weight is 1.
           System.out.println("*** singular");
           lambda = Vec.create(new double[]{0,0}).t();           
         }
       // Looks at no more than the first ten sample units, and never past the sample size.
       for(int k=0;k<Math.min(10,sample().dim());k++)
         { 
       double gk = 1+lambda.prod(zMatrix.row(k).t()).toDouble();
         }
       checkCalibration();
      }
 
    
    @Override
    public synchronized double value(DomainIF domain)
      {
        PreCondition.notNull("domain",domain);
        DomainIF sampleDomain = domain.forData(sample());
        double value = 0;
        for(int k:sampleDomain)
          {
            // Example: lambda = (0.2, -0.05) and z_k = (1, 3) give g_k = 1.05.
            double gk = 1+lambda.prod(zMatrix.row(k).t()).toDouble();
            double wk = weights.elem(k)*gk;
            value+=wk*observed.elem(k);
          }
        return value;
      }
    
    /**
     * Sums calibrated weights times z over all sample units and adds up the absolute gaps to the
     * two population targets; a message is printed when that sum exceeds 1e-5 per calibration
     * variable, that is 2e-5.
     */
    public synchronized  void checkCalibration()
      {
        double check[] = new double[2];
        for(int k=0;k<sample().dim();k++)
          {
            double gk = 1+lambda.prod(zMatrix.row(k).t()).toDouble();
            double wk = weights.elem(k)*gk;
            for(int i=0;i<2;i++)
              {
                check[i]+=wk*zMatrix.row(k).elem(i);
              }                        
          }
        Vec zsumU = Vec.create(new double[]{population().dim(),fitInPopulation.sum().doubleValue()});
        double calibrationProp = 0;
        for(int i=0;i<2;i++)
          {
            calibrationProp += Math.abs(check[i]-zsumU.elem(i));
          }
        if(Math.abs(calibrationProp)>1e-5*zsumU.length())
          {
            System.out.println("**** population level cal ei calibroidu");
          }
      }
  }
