/*
 * Gives the true domain totals of the response, taken straight from the population dataset, so
 * results can be compared with model estimates. initCalculations() must run before value(), since
 * value() only reads the sums that it stores. If the population has no variable named like the
 * sample response, every total is NaN. For logistic-regression models the total counts population
 * units in the class definition, rather than summing the response.
 */
package talratia.estimation;

import talratia.classes.ClassDef;
import talratia.classes.SingleClass;
import talratia.data.DatasetIF;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainIF;
import talratia.domain.DomainList;
import talratia.domain.DomainVec;
import talratia.logistic_regression.LogisticRegressionResultsIF;
import talratia.models.EstimationMethodIF;
import talratia.models.ModelProxyIF;
import talratia.models.ModelResultsIF;
import talratia.models.NullModelResultsIF;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import matrix.BaseVec;
import matrix.ConstantVec;
import matrix.Vec;

import util.concurrent.GuardedBy;
import util.html.HtmlCode;

public class TrueValue extends DomainEstimator{
  /**
   * Written by initCalculations() and read by value(), both synchronized on this.
   */
  @GuardedBy("this")
  private final DomainVec<Double> sums;
  /**
   * Class used only for logistic regression, to turn the population into a 0/1 indicator.
   */
  private final ClassDef cls;

  public TrueValue(DomainDefinition domains, ClassDef cls, ModelProxyIF<? extends ModelResultsIF> proxy) {
    super(domains,proxy);
    this.cls = cls;
    // NaN is the default for domains that are never filled.
    sums = new DomainVec<>(new HtmlCode().text("True Y"), Double.NaN);
  }

  @Override
  public boolean requiresModel() {
    return false;
  }

  @Override
  public boolean requiresWeights() {
    return false;
  }

  @Override
  public boolean requiresPopulation() {
    return true;
  }
  
  public Class<NullModelResultsIF> requiredModel(){
    return NullModelResultsIF.class;
  }
  
  public Class<? extends EstimationMethodIF> defaultMethod(){
    return null;
  }  

  @Override
  protected synchronized void initCalculations() {
    DomainList domains = populationDomains();
    // The response is looked up in the population by the sample response's short name.
    String sampleResponse=model().context().sample().response().actor().name().toShortString();
    Vec vec;
    if (model().context().population().actor().contains(sampleResponse)) {
      DatasetIF pop = model().context().population().actor();
      if(model() instanceof LogisticRegressionResultsIF){
       // The class definition is adapted to the population dataset before its indicator is taken.
       SingleClass clsForPop = (SingleClass) cls.forData(pop);
       vec = clsForPop.indicator(pop).toVec();
      } else {
       BaseVec ypop=pop.variable(sampleResponse);
       vec=ypop.toVec();
      }
    } else {
      // With no matching variable, every domain sum below becomes NaN.
      vec=new ConstantVec(model().context().population().size(),Double.NaN);
    }
    // Only domains present in the population data get a sum.
    Set<DomainIF> domainSet=domains.domainsInData();
    for(DomainIF domain: domainSet){
      sums.put(domain,vec.sum(domain));
    }
  }

  @Override
  public synchronized double value(DomainIF domain) {
    return sums.get(domain).doubleValue();
  }

  @Override
  public String description() {
    return ("True values ");
  }

  @Override
  public String shortDescription() {
    return ("True values are obtained from "+model().context().population().actor().nameString());
  }
  
  @Override
  public HtmlCode baseName(){
    return(new HtmlCode().text("True values"));
  }  
  
  @Override
  public List<DomainEstimator> sqrtMse(){
    return(Collections.emptyList());
  }
  
  @Override
  public String additionalDescription(){
    return("");
  }
  
  @Override
  public  boolean is_predictor(){
    return(true);
  }  
}
