/*
 * Logistic analyzer whose model has no explanatory variables, so only the constant is fitted. Its
 * logEstimators replaces the inherited estimator set with just two domain estimators: model
 * calibration at domain level and HT. Both are built from the same domains, class and
 * logistic-model proxy and returned in a map keyed by name.
 */
package talratia.simulation.logistic;

import talratia.classes.ClassDef;
import talratia.domain.DomainDefinition;
import talratia.estimation.DomainEstimator;
import talratia.estimation.HT;
import talratia.estimation.ModelCalDomainLevel;
import talratia.logistic_regression.LogisticRegressionResultsIF;
import talratia.models.ModelProxy;
import talratia.regression.Regression;
import talratia.simulation.SuperPopulationIF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Analyzer0 extends LogisticAnalyzer {
    public Analyzer0(SuperPopulationIF pop) {
        super(pop);
    }

    @Override
    public String name() {
        return "Model contains only constant";
    }
    
    @Override
    protected List<String> xVariables() {
        // An empty list leaves the constant as the model's only term.
        return new ArrayList<>();  
    }

    protected Regression regressionModel() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

      @Override
    public Map<String, DomainEstimator> logEstimators(final DomainDefinition domains, final ClassDef cls, 
               final ModelProxy<LogisticRegressionResultsIF> logProxy) throws InterruptedException,ExecutionException {
        System.out.println("logEstimators starts");
        Map<String,DomainEstimator> list = new HashMap<>();
        Map<String,Callable<DomainEstimator>> tasks = new HashMap<>();
        CountDownLatch latch = null;
        tasks.put("ModelCalDomainLevel", new Callable<DomainEstimator>() {
            public DomainEstimator call() throws Exception {
               // Wall-clock start in milliseconds; the printed difference divided by 1000 is in
               // seconds, e.g. 2350 ms prints 2.35.
               double begin = System.currentTimeMillis();
               System.out.println("model cal domainlevel begins");
               DomainEstimator estimator = new ModelCalDomainLevel(domains,cls,logProxy);
               // calculate() returns a future; get() blocks until the estimate is done and
               // rethrows its failure, which call() passes on.
               estimator.calculate().get();
               double end = System.currentTimeMillis();
               System.out.println("ModelCalDomainLevel took "+(end-begin)/1000.0);
               return estimator;
            }
        });
        tasks.put("HT", new Callable<DomainEstimator>() {
            public DomainEstimator call() throws Exception {
               DomainEstimator estimator = new HT(domains,cls,logProxy);
               estimator.calculate().get();
               return estimator;
            }
        });
        Map<String,DomainEstimator> estimatorMap = new HashMap<>();
        // Tasks run one after another on the calling thread through call(), in the HashMap's
        // unspecified order. An estimator that throws is logged and its key is left out of the
        // returned map, so the map may hold fewer than two entries.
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
}
