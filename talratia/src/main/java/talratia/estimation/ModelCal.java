/*
 * Calibrates sample design weights so that, within a set of sample units, the weighted totals of
 * the calibration variables z_k = (1, fitted value) match their population totals, which are the
 * unit count and the summed model fit. The constructor reads the sample, population and weights
 * from the model context and takes fitted values and observations, per class cls for logistic
 * models. It then builds a per-unit fitter and evaluates it over every population unit. lambda,
 * lambda_mixed and lambda_mixed_domain solve a two-element multiplier from the gap between
 * population and weighted sample totals; g, g_indirect and g_indirect_domain turn it into
 * g-weights 1 + z_k·lambda, which subclasses use in value(domain).
 */
package talratia.estimation;

import talratia.classes.ClassDef;
import talratia.classification.Classifier;
import talratia.data.DatasetIF;
import talratia.data.Record;
import talratia.data.role.PopulationIF;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainIF;
import talratia.domain.Subset;
import talratia.domain.WholeSet;
import talratia.logistic_regression.LogisticRegressionResultsIF;
import talratia.mixed.MixedModelResultsIF;
import talratia.mixed.effects.RandomEffect;
import talratia.mixed.effects.RandomEffectVec;
import talratia.mixed.effects.TimeVaryingEffects;
import talratia.models.ModelProxyIF;
import talratia.models.ModelResultsIF;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.AliasedVec;
import matrix.Matrix;
import matrix.RowMatrix;
import matrix.SingularException;
import matrix.Vec;

import util.html.HtmlCode;
import util.name.NameList;

public abstract  class ModelCal extends  DomainEstimator 
  {
    /**
     * Population units; fitInPopulation and the mixed fitter's random-effect table are indexed by
     * position in this dataset's record order.
     */
    private final DatasetIF population;
    private final DatasetIF sample;
    /**
     * Indexed by sample unit k, like the rows of zMatrix; for logistic models yhat and observed
     * refer to class cls only.
     */
    protected final Vec  yhat,weights, observed;
    protected final ClassDef cls;
    /**
     * Fitted value of each population unit; its total, or its sum over a domain, is the second
     * calibration target.
     */
    protected final Vec fitInPopulation;
    /**
     * Gives the fitted value for population unit k with covariates x; only the mixed-model fitter
     * uses k.
     */
    protected final FittedValue fitter;
    /**
     * Row k is (1, yhat_k), so weighted row sums give an estimated unit count and an estimated
     * fitted total.
     */
    protected final RowMatrix zMatrix;
    /**
     * Moment matrix of the whole sample, computed once and reused by lambda_mixed for every set.
     */
    private final Matrix sampleMoment;
   
    public ModelCal(DomainDefinition domains,
                         ClassDef cls, 
                         ModelProxyIF<? extends ModelResultsIF> proxy )
      {
        super(domains,proxy);
        this.cls = cls;
    
        sample = model().context().sample().actor();
        population = model().context().population().actor();
        weights = model().context().weightVec();
        if(model() instanceof LogisticRegressionResultsIF) 
          {
            yhat= ((LogisticRegressionResultsIF)model()).fit(cls);
            observed = ((LogisticRegressionResultsIF)model()).y(cls);
          }
        else
          {
            yhat = model().fit();
            observed = model().context().y().asVec();
          }
        // calibration variables of each sample unit: (1, fitted value)
        List<Vec> zrows = new ArrayList<>();
        DatasetIF sample = model().context().sample().actor();
        for(int k=0; k<sample.dim(); k++)
         {
           zrows.add(AliasedVec.horizontal(new double[]{1, yhat.elem(k) }));
         }
        zMatrix = new RowMatrix(zrows);
        
        if(model() instanceof LogisticRegressionResultsIF) 
          {
            fitter = createLogisticFitter();
          }
        else if(model() instanceof MixedModelResultsIF)
          {
            final MixedModelResultsIF model = (MixedModelResultsIF) model() ;            
            fitter = createMixedFitter(model);            
          }
        else
          {            
            fitter = new FittedValue()
              {
                @Override
                public double fit(int k, final Vec x)
                  {
                    return model().fixedPartFitAt(x);
                  }          
              };
          }         
        // This runs after fitter is assigned and after population is set, because
        // fitInPopulation() reads both.
        if(model() instanceof LogisticRegressionResultsIF) 
          {
            fitInPopulation = ((LogisticRegressionResultsIF)model()).fit(cls,population());
          }
        else
          {
            fitInPopulation = fitInPopulation();
          }
        // Comes last because it needs zMatrix and weights.
        sampleMoment = momentMatrix(new WholeSet(sample));  
      }
                         
    /**
     * Uses the class index of cls, or 0 when cls is null, so every call evaluates the logistic fit
     * for that one class at x.
     */
    private FittedValue createLogisticFitter()
      {
        final LogisticRegressionResultsIF model =(LogisticRegressionResultsIF) model();
        final int index = cls == null? 0 :  cls.index();
        return new FittedValue()
          {
            @Override
            public double fit(int k, final Vec x)
              {                
                return model.fit(index,x);
              }          
          };
      }
    
    
    
    /**
     * Precomputes u[e][k], the value of random effect e for population unit k, then returns a
     * fitter that adds all of them to the fixed-part fit.
     */
    private FittedValue createMixedFitter(final MixedModelResultsIF model)
      {
        PopulationIF population = model().context().population();   
        // random effect values per effect and population unit
        final double u[][] = new double[model.randomEffects().size()][population.actor().dim()];
        int e = 0;
        for(RandomEffectVec effectVec:model.randomEffects())
          {   
            Classifier clf;
            // Time-varying effects bring their own full classifier; other effects get their
            // classifier completed against the population data.
            if(effectVec instanceof TimeVaryingEffects) {clf = ((TimeVaryingEffects) effectVec).fullClassifier();}
            else { clf = effectVec.classifier().forDataCompleted(population.actor());}  
            // Maps each effect's class to its estimated value, so a class lookup gives the effect
            // for a unit.
            Map<ClassDef,Double> map = new LinkedHashMap<>();
            for(RandomEffect effect:effectVec.components())
              {
                map.put(effect.domain().classDef(), effect.value());
              }            
            int k = 0;
            // k counts records in iteration order; the table lines up with fitInPopulation only if
            // both loops visit population records in the same order.
            for(Record record:population.actor().records(clf.variableNames()))
              {
                if(map.containsKey(clf.classify(record)))
                  {
                    u[e][k] = map.get(clf.classify(record));
                  }
                else
                  {
                    // A unit whose class has no estimated effect gets 0 and so keeps the
                    // fixed-part fit alone.
                    u[e][k] = 0;
                  }
                k++;
              }
            e++;
          }
      
        return new FittedValue()
          {
            @Override
            public double fit(int k, final Vec x)
              {
                // Example: effects 0.3 and -0.1 for unit k and a fixed part of 2.0 give 2.2.
                double effectsum = 0;
                for(int e=0;e<u.length;e++)
                  {
                    effectsum += u[e][k];
                  }          
                return effectsum + model().fixedPartFitAt(x);
              }          
          };
      }
    
    @Override
    protected void initCalculations()throws Exception 
      {
              
      }
 
    
    
    /**
     * Maps the domain onto population data and sums the population fitted values inside it.
     */
    public double fitSumInPopulation(DomainIF domain)
      {
        DatasetIF population = model().context().population().actor();
        DomainIF popDomain = domain.forData(population);
        return  fitInPopulation.sum(popDomain);
      }
    
    
    /**
     * Reads the model's x variables for each population record, in list order, into one reused
     * array and asks fitter for the value of unit k; the result has one entry per population unit.
     */
    public final  Vec fitInPopulation()
      {
        List<String> xNames = new NameList<>(model().xVariables());
        double x[] = new double[xNames.size()];
        Vec xvec = AliasedVec.horizontal(x);
        double values[] = new double[population.dim()];
        int k = 0;
        for(Record record:population.records(xNames))
          {
            int v = 0;
            for(String name:xNames)
              {
                x[v++] = record.get(name).doubleValue();
              }          
            values[k] = fitter.fit(k, xvec);          
            k++;
          }
        return Vec.create(values);        
      }
    
    
    // weighted sum of z_k z_k' over the set
    protected final Matrix momentMatrix(Subset set)
      {
        // Example: two units with weights 2 and 3 and fitted values 1 and 4 give [[5, 14], [14,
        // 50]], since 2·1+3·4 = 14 and 2·1+3·16 = 50.
        double md[][] = new double[2][2];
        double zz[][] = new double[2][2];
        double zvec[] = new double[2];
        for(int k:set)
          {           
            zvec = zMatrix.row(k).copy();            
            for(int i=0;i<2;i++)
              for(int j=0;j<2;j++)
                {
                  zz[i][j] = zvec[i]*zvec[j];
                }
            double a_k = weights.elem(k);
            for(int i=0;i<2;i++)
              for(int j=0;j<2;j++)
                {
                  md[i][j]+=a_k*zz[i][j];
                }
          }
      Matrix moment = Matrix.create(md);
      return moment;        
      }
    
    /**
     * Computes the weighted sample totals of z over the set and the matching population totals,
     * then solves lambda = (population totals − sample totals)' times the inverse moment matrix of
     * the set; the result is a row vector.
     */
    protected Vec lambda(Subset set,DomainIF domain)
      {               
       double zsumd[] = new double[2];
        for(int k:set)
          {
            double a_k = weights.elem(k);
            Vec zv = zMatrix.row(k);
            for(int i=0;i<2;i++)
              {
                zsumd[i]+=a_k*zv.elem(i);  
              }
           } 
        Matrix moment = momentMatrix(set);
        Vec zsum = Vec.create(zsumd);
        Vec zsum_u = null;
        if(set instanceof WholeSet) 
          {
            // Whole sample: the targets are the population size and the total fitted value.
            zsum_u  = Vec.create(new double[]{population.dim(),fitInPopulation.sum().doubleValue()});
          }
        else        
          {
            // Domain: the targets are the number of population units in the matching domain and
            // their fitted total.
            Subset popDomain = set.forData(population);            
            double Nd = popDomain.size();
            zsum_u = Vec.create(new double []{Nd,fitInPopulation.sum(popDomain).doubleValue()});
          }
        Vec lambda = null;
       
          {
            try 
              {                
                lambda = zsum_u.minus(zsum).t().prod(moment.inv());
              }
            catch(SingularException ex)
              {
                // A zero lambda makes every g-weight 1, leaving the design weights uncalibrated
                // for this set.
                lambda = Vec.create(new double[]{0,0}).t();  
                problem(set,domain);
              }         
          }
      return lambda;
      }
    
    /**
     * A singular moment over the whole sample affects every domain, so each population domain is
     * flagged; otherwise only the given domain is.
     */
    private void problem(Subset set,DomainIF domain)
      {
      if(set instanceof WholeSet) 
        {
          for(DomainIF dom: populationDomainSet())
            problem_occurred(dom);
        }
      else
        {
          problem_occurred(domain);
        }     
      }
    
    /**
     * Same as lambda, but always inverts the whole-sample moment while taking totals from the set
     * and its population domain.
     */
    protected Vec lambda_mixed(Subset set, DomainIF domain)
      {          
        Vec zsum = zsumd(set);
        Matrix moment = sampleMoment;
        Vec zsum_u = zsum_u(set);
        Vec lambda = null;
        {
          try 
            {                
              lambda = zsum_u.minus(zsum).t().prod(moment.inv());
            }
          catch(SingularException ex)
            {
              lambda = Vec.create(new double[]{0,0}).t();  
              problem(set,domain);
            }     
        }
        return lambda;        
      }
    
    /**
     * Returns a vector over all sample units: units in the set get 1 + z_k·lambda and the others
     * stay 0. Example: lambda = (0.1, -0.02) and z_k = (1, 2) give g_k = 1.06.
     */
    public Vec g(Subset set,DomainIF domain) 
      {
      double gd[] = new double[sample.dim()];    
      Vec lambda = lambda(set,domain).t();
      for(int k:set)
        {
          gd[k]=1+zMatrix.row(k).prod(lambda).toDouble();          
          if(Double.isNaN(gd[k]))
            {
              problem_occurred(domain);
              gd[k] = 1;
            }
        }
      final Vec calibweights = Vec.create(gd);
      return  calibweights; 
      }
           
      /**
       * Uses lambda_mixed; every sample unit gets z_k·lambda and only units in the set get the
       * extra 1, so units outside the set carry a nonzero adjustment; NaN is replaced only inside
       * the set.
       */
      public Vec g_indirect(Subset set,DomainIF domain) 
      {
      double gd[] = new double[sample.dim()];    
      Vec lambda = lambda_mixed(set,domain).t();
      for(int k=0;k<sample.dim();k++)
        {
          gd[k]=zMatrix.row(k).prod(lambda).toDouble();
        }
      for(int k:set)
        {
          gd[k]= gd[k]+1;
          if(Double.isNaN(gd[k]))
            {
              problem_occurred(domain);
              gd[k] = 1;
            }
        }
      final Vec calibweights = Vec.create(gd);
      return  calibweights; 
      }
      
      /**
       * Like lambda_mixed but with the moment matrix of the set itself, so for a domain set its
       * multiplier matches lambda.
       */
      protected Vec lambda_mixed_domain(Subset set, DomainIF domain)
      {          
        Vec zsum = zsumd(set);
        Matrix moment = momentMatrix(set);
        Vec zsum_u = zsum_u(set);
        Vec lambda = null;
        {
          try 
            {                
              lambda = zsum_u.minus(zsum).t().prod(moment.inv());
            }
          catch(SingularException ex)
            {
              lambda = Vec.create(new double[]{0,0}).t();  
              problem(set,domain);
            }     
        }
        return lambda;        
      }
    
    
    /**
     * Same construction as g_indirect but with the domain-level multiplier from
     * lambda_mixed_domain.
     */
    public Vec g_indirect_domain(Subset set,DomainIF domain) 
      {
      double gd[] = new double[sample.dim()];    
      Vec lambda = lambda_mixed_domain(set,domain).t();
      
      for(int k=0;k<sample.dim();k++)
        {
          gd[k]=zMatrix.row(k).prod(lambda).toDouble();
        }
      for(int k:set)
        {
          gd[k]= gd[k]+1;
          if(Double.isNaN(gd[k]))
            {
              problem_occurred(domain);
              gd[k] = 1;
            }
        }
      final Vec calibweights = Vec.create(gd);
      return  calibweights; 
      }
    
    
    @Override
    abstract public double value(DomainIF domain);
    
    
    @Override
     public HtmlCode baseName() {
       return new HtmlCode().text("ModelCalNew");
     }
    
    
    @Override
    public String description() 
      {
        return "Model calibration";
      }
    @Override
    public boolean requiresModel()
      {
        return true;
      }
    @Override
    public boolean requiresWeights()
      {
        return true;
      }
    @Override
    public boolean requiresPopulation()
      {
        return true;
      }
    /**
     * No square-root MSE estimators; a new empty list is returned on each call.
     */
    @Override
    public List<DomainEstimator> sqrtMse()
      {
        return new ArrayList<>();
      }
    @Override
    public String additionalDescription()
      {
        return "";
      }

    @Override
    public boolean is_predictor() {
        return true;
    }
    
      protected final DatasetIF population() 
        {
          return population;
        }
      
     protected DatasetIF sample() 
       {
          return sample;
       }
        
     // population totals of the calibration variables in the set
     private Vec zsum_u(Subset set) {
         Subset popDomain = set.forData(population);            
            double Nd = popDomain.size();
            Vec zsum_u  = Vec.create(new double[]{Nd,fitInPopulation.sum(popDomain).doubleValue()});
            return zsum_u;
     }
     
     // weighted sample totals of the calibration variables in the set
     private Vec zsumd(Subset set)
       {
        double zsumd[] = new double[2];
        for(int k:set)
          {
            double a_k = weights.elem(k);
            Vec zv = zMatrix.row(k);
            for(int i=0;i<2;i++)
              {
                zsumd[i]+=a_k*zv.elem(i);  
              }
           } 
           Vec zsum = Vec.create(zsumd);
           return zsum;    
       }
}
