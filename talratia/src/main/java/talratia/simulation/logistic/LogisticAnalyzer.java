/*
 * Base class for analyzers that fit a logistic model with fixed effects; subclasses supply the
 * name and the covariate list. Only two estimation paths produce results here. logEstimators runs
 * LGREG and then five model-calibration estimators on the same domains, class and logistic-model
 * proxy. mixedEstimators estimates the first random-effect vector of a mixed model and records the
 * matching true domain effects from the super population. The linear and OLS paths return empty
 * maps, so a caller gets no estimators from them.
 */
package talratia.simulation.logistic;

import talratia.classes.ClassDef;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainIF;
import talratia.estimation.DomainEstimator;
import talratia.estimation.LGREG;
import talratia.estimation.ModelCalDomainLevel;
import talratia.estimation.ModelCalIndirectDomain;
import talratia.estimation.ModelCalIndirectDomainD1;
import talratia.estimation.ModelCalIndirectDomainD2;
import talratia.estimation.ModelCalNew;
import talratia.estimation.ModelCalPop;
import talratia.estimation.RandomEffectEstimate;
import talratia.logistic_regression.LogisticRegressionResultsIF;
import talratia.mixed.MixedModelResultsIF;
import talratia.mixed.effects.RandomEffect;
import talratia.mixed.effects.RandomEffectVec;
import talratia.models.ModelProxy;
import talratia.regression.RegressionProxy;
import talratia.simulation.Analyzer;
import talratia.simulation.AnalyzerIF;
import talratia.simulation.SuperPopulationIF;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import matrix.Vec;

public abstract class LogisticAnalyzer extends Analyzer implements AnalyzerIF {
    public LogisticAnalyzer(SuperPopulationIF superPop) {
        // Every subclass passes the same label, "Logistic model", to Analyzer.
        super(superPop,"Logistic model");
    }
    
    @Override
    abstract public String name();
    
    @Override
    public boolean fixedEffects() {
        return true;
    }
    
    @Override
    public boolean logistic() {
       return true;
    }
   
    
    @Override
    public Map<String,DomainEstimator> estimators(DomainDefinition domains, 
                                            RegressionProxy proxy) throws InterruptedException,ExecutionException {
      // A new empty map on each call: this analyzer adds no estimators for a linear-regression
      // proxy.
      return new HashMap<>();
    }
    

    @Override
    public Map<String,DomainEstimator> olsEstimators(DomainDefinition domains, 
                                            RegressionProxy proxy) throws InterruptedException,ExecutionException {
      // Same as estimators: no OLS-based estimators for a logistic analyzer.
      return new HashMap<>();
    }
    
      
    /**
     * Returns estimators keyed by name: LGREG plus up to five calibration estimators. LGREG runs
     * first, outside the task loop, so a failure in it leaves this method as an ExecutionException
     * or InterruptedException instead of being logged.
     */
    @Override
    public Map<String,DomainEstimator> logEstimators(DomainDefinition domains, ClassDef cls,
                                                     ModelProxy<LogisticRegressionResultsIF> logProxy) 
                                                          throws InterruptedException,ExecutionException {
        System.out.println("logEstimators starts");
        Map<String,DomainEstimator> list = new HashMap<>();
        final DomainEstimator lgreg = new LGREG(domains,cls,logProxy);
        // Timing in milliseconds held as a double; dividing by 1000.0 prints seconds, e.g. 1234 ms
        // prints 1.234.
        double begin = System.currentTimeMillis();
        lgreg.calculate().get();
        double end = System.currentTimeMillis();
        System.out.println("lgreg took "+(end-begin)/1000.0);
        list.put("LGREG",lgreg);
        Map<String,Callable<DomainEstimator>> tasks = new HashMap<>();
        CountDownLatch latch = null;
        // Each task builds its estimator, blocks on calculate().get() until it completes and
        // prints the elapsed seconds; nothing runs until the loop below calls it.
        tasks.put("ModelCalIndirect", new Callable<DomainEstimator>() {
            public DomainEstimator call() throws Exception {
               double begin = System.currentTimeMillis();
               System.out.println("Indirect begins");
               DomainEstimator estimator = new ModelCalIndirectDomain(domains,cls,logProxy);
               estimator.calculate().get();
               double end = System.currentTimeMillis();
               System.out.println("ModelCalIndirect took "+(end-begin)/1000.0);
               if (latch!=null)
                  latch.countDown();
               return estimator;
            }
        });
        tasks.put("ModelCalIndirectD1", new Callable<DomainEstimator>() {
            public DomainEstimator call() throws Exception {
               double begin = System.currentTimeMillis();
               DomainEstimator estimator = new ModelCalIndirectDomainD1(domains,cls,logProxy);
               estimator.calculate().get();
               double end = System.currentTimeMillis();
               System.out.println("ModelCalIndirectDomainD1 took "+(end-begin)/1000.0);
               if (latch!=null)
                  latch.countDown();
               return estimator;
            }
        });
        tasks.put("ModelCalIndirectD2", new Callable<DomainEstimator>() {
            public DomainEstimator call() throws Exception {
               double begin = System.currentTimeMillis();
               DomainEstimator estimator = new ModelCalIndirectDomainD2(domains,cls,logProxy);
               estimator.calculate().get();
               double end = System.currentTimeMillis();
               System.out.println("ModelCalIndirectDomainD2 took "+(end-begin)/1000.0);
               if (latch!=null)
                  latch.countDown();
               return estimator;
            }
        });
        tasks.put("ModelCalNew", new Callable<DomainEstimator>() {
            public DomainEstimator call() throws Exception {
               double begin = System.currentTimeMillis();
               System.out.println("modelcalnew begins");
               DomainEstimator estimator = new ModelCalNew(domains,cls,logProxy);
               estimator.calculate().get();
               double end = System.currentTimeMillis();
               System.out.println("ModelCalNew took "+(end-begin)/1000.0);
               if (latch!=null)
                  latch.countDown();
               return estimator;
            }
        });
      tasks.put("ModelCalDomainLevel", new Callable<DomainEstimator>() {
            public DomainEstimator call() throws Exception {
               double begin = System.currentTimeMillis();
               System.out.println("model cal domainlevel begins");
               DomainEstimator estimator = new ModelCalDomainLevel(domains,cls,logProxy);
               estimator.calculate().get();
               double end = System.currentTimeMillis();
               System.out.println("ModelCalDomainLevel took "+(end-begin)/1000.0);
               if (latch!=null)
                  latch.countDown();
               return estimator;
            }
        });
        tasks.put("ModelCalPop", new Callable<DomainEstimator>() {
            public DomainEstimator call() throws Exception {
               double begin = System.currentTimeMillis();
               System.out.println("modelcalpop begins");
               DomainEstimator estimator = new ModelCalPop(domains,cls,logProxy);
               estimator.calculate().get();
               double end = System.currentTimeMillis();
               System.out.println("ModelCalPop took "+(end-begin)/1000.0);
               if (latch!=null)
                  latch.countDown();
               return estimator;
            }
        }); 
        Map<String,DomainEstimator> estimatorMap = new HashMap<>();
        // The five tasks run one by one on this thread in the HashMap's unspecified order, each
        // after LGREG has finished. One that throws is logged and skipped, so the result holds
        // LGREG and only the tasks that succeeded. Keys are the task names, which differ from the
        // class names for the three indirect estimators.
        for (Map.Entry<String,Callable<DomainEstimator>> entry: tasks.entrySet()) {
	      try {
                  Callable<DomainEstimator> task = entry.getValue();
                  DomainEstimator estimator = task.call();
                  list.put(entry.getKey(),estimator); 
              } catch (Exception ex) {
                  Logger.getLogger(LogisticAnalyzer.class.getName()).log(Level.SEVERE,null,ex);
              }
        }
	return list;
   }
    
    @Override
    public Map<String,DomainEstimator> mixedEstimators(DomainDefinition domains, 
                                                       ModelProxy<MixedModelResultsIF> proxy) 
                                                        throws InterruptedException, ExecutionException {
        Map<String,DomainEstimator> list = new HashMap<>();
        final List<RandomEffect> effects = proxy.model().allEffects();
        // The sum of absolute random-effect values is only printed to the console.
        double sum = 0;
        for (RandomEffect effect: effects)
            sum += Math.abs(effect.value().doubleValue());
        System.out.println("   sum of absolute values of random effects:"+sum);
        final RandomEffectEstimate effectEst;
        // Takes the first entry of randomEffects() and casts it to RandomEffectVec; a model whose
        // first random effect is of another type makes this throw ClassCastException. get() waits
        // for the estimate before it is stored under "Effect".
        effectEst = new RandomEffectEstimate(domains,proxy,(RandomEffectVec) proxy.model().randomEffects().get(0));
        effectEst.calculate().get();
        list.put("Effect",effectEst);
        
        // For each domain in the inherited domainSet, the true effect is element domain.index() of
        // the super population's first effect vector (u0 for InfoSuperPopulation). It is appended
        // to the list kept for that domain's class; trueEffect must already hold a list for every
        // class, or get() returns null and add fails.
        for (DomainIF domain:domainSet) {
            int ind = domain.index();
            trueEffect.get(domain.classDef()).add(superPopulation().effects().get(0).elem((ind)));
        }
        
        return list;
     }
}
