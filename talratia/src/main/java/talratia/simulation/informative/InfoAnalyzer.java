/*
 * Abstract analyzer for the informative-sampling experiments that builds named domain estimators
 * for three model families and prints how long each one takes. estimators fits only GREG from the
 * regression proxy, and olsEstimators returns an empty map. logEstimators fits LGREG and a
 * logistic model calibration. mixedEstimators fits EBLUP, Pseudo-EBLUP and a random-effect
 * estimate, then appends the population's true effects to the inherited trueEffect lists. Each
 * estimator's calculate() future is awaited with get() before it is stored, so every map entry is
 * complete when returned. Subclasses pick the regressors through xVariables() and the model type
 * through fixedEffects().
 */
package talratia.simulation.informative;

import talratia.classes.ClassDef;
import talratia.classes.SingleClass;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainIF;
import talratia.estimation.DomainEstimator;
import talratia.estimation.EBLUP;
import talratia.estimation.GREG;
import talratia.estimation.LGREG;
import talratia.estimation.ModelCalAdHoc;
import talratia.estimation.PseudoEBLUP;
import talratia.estimation.RandomEffectEstimate;
import talratia.logistic_regression.LogisticRegressionResultsIF;
import talratia.mixed.MixedModelResultsIF;
import talratia.mixed.effects.RandomEffect;
import talratia.mixed.effects.RandomEffectVec;
import talratia.models.ModelProxy;
import talratia.regression.Regression;
import talratia.regression.RegressionProxy;
import talratia.simulation.Analyzer;
import talratia.simulation.AnalyzerIF;
import talratia.simulation.SuperPopulationIF;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import matrix.Vec;

/** Base class for the informative analyzers. <br><br>
 */
public abstract class InfoAnalyzer
                    extends Analyzer
                    implements AnalyzerIF, Externalizable {

  /**
   * Highest domain label studySizes expects; its maps are seeded for labels 0 through 100, which
   * is 101 entries and matches its arrays of length 101.
   */
  private static final int DOMAINS = 100;

  public InfoAnalyzer() {}

  public InfoAnalyzer(SuperPopulationIF superPop, String name) {
    super(superPop, name);
  }

  public InfoAnalyzer(SuperPopulationIF superPop) {
    this(superPop, "InfoAnalysis");
  }

  public boolean calculateDifferences() {
    return false;
  }

  @Override
  public Map<String,DomainEstimator> estimators(DomainDefinition domains,
                                                RegressionProxy proxy)
                                  throws InterruptedException, ExecutionException {
    // Keyed by estimator name; only "GREG" is added here.
    Map<String,DomainEstimator> list = new HashMap<>();

      // Wall-clock milliseconds are held as a double so that the difference divided by 1000.0
      // prints seconds with a fraction, e.g. 2500 ms prints 2.5.
      double begin = System.currentTimeMillis();
      GREG greg = new GREG(domains, proxy);
      System.out.println("starting greg");
      // get() blocks until the estimation finishes and rethrows its failure as ExecutionException,
      // so the estimator is stored only after it has been computed.
      greg.calculate().get();
                double end = System.currentTimeMillis();
                System.out.println("Time spent in GREG: " + (end - begin)/1000.0 );
      System.out.println("got greg");
      list.put("GREG", greg);

    return list;
  }


  @Override
  public Map<String,DomainEstimator>
                    olsEstimators(DomainDefinition domains,
                                  RegressionProxy proxy)
                              throws InterruptedException, ExecutionException {
    // No OLS estimators are produced; callers receive an empty map.
    return new HashMap<>();
  }

  @Override
  public Map<String,DomainEstimator>
                    logEstimators(DomainDefinition domains,
                                  ClassDef cls,
                                  ModelProxy<LogisticRegressionResultsIF> logProxy)
                              throws InterruptedException, ExecutionException {
    Map<String,DomainEstimator> list = new HashMap<>();
    // The sample response is passed to LGREG as a vector, wrapped with the value 0.0 in a
    // SingleClass.
    Vec y = sample.response().asVec();

    double begin = System.currentTimeMillis();
    LGREG lgreg = new LGREG(domains,
                            new SingleClass(y, Double.valueOf(0.0)),
                            logProxy);
    System.out.println("starting lgreg");
    lgreg.calculate().get();
    System.out.println("got lgreg");
    list.put("LGREG", lgreg);
    double end = System.currentTimeMillis();
    System.out.println("Time spent in LGREG: " + (end - begin)/1000.0 );

    // The timer is reset so that the second printout covers only the model calibration.
    begin = System.currentTimeMillis();
    // Unlike LGREG, the calibration gets null where LGREG gets a class definition, and it is built
    // from the logistic proxy.
    ModelCalAdHoc cal = new ModelCalAdHoc(domains, null, logProxy);
    cal.calculate().get();
    list.put("ModelCal", cal);
    end = System.currentTimeMillis();
    System.out.println("Time spent in logistic ModelCal: " + (end - begin)/1000.0 );

    return list;
  }

  @Override
  public Map<String,DomainEstimator> mixedEstimators(DomainDefinition domains,
                                 ModelProxy<MixedModelResultsIF> proxy)
                    throws InterruptedException, ExecutionException {
    Map<String,DomainEstimator> list = new HashMap<>();

    double begin = System.currentTimeMillis();
    EBLUP eblup = new EBLUP(domains, null, proxy);
    eblup.calculate().get();
    // The key records whether the mixed model was fitted with weights, e.g. "EBLUPW" for a
    // weighted fit and "EBLUP" otherwise, so weighted and unweighted runs stay apart in the result
    // map.
    String name = proxy.usesWeights().uses() ? "EBLUPW" : "EBLUP";
    list.put(name, eblup);
    double end = System.currentTimeMillis();
    System.out.println("Time spent in EBLUP: " + (end - begin)/1000.0 );

    begin = System.currentTimeMillis();
    PseudoEBLUP pseudoeblup = new PseudoEBLUP(domains, proxy);
    pseudoeblup.calculate().get();
    end = System.currentTimeMillis();
    // Same naming rule as for EBLUP, giving "PseudoEBLUP" or "PseudoEBLUPW".
    name = proxy.usesWeights().uses() ? "PseudoEBLUPW" : "PseudoEBLUP";
    list.put(name, pseudoeblup);
    System.out.println("Time spent in Pseudo-EBLUP: " + (end - begin)/1000.0 );

    // Diagnostic only: it sums the absolute values of all fitted random effects, e.g. effects 0.3
    // and -0.5 print 0.8, and nothing is stored.
    List<RandomEffect> effects = proxy.model().allEffects();
    double sum = 0.0;
    for (RandomEffect effect: effects) {
      sum += Math.abs(effect.value());
    }
    System.out.println( "   sum of absolute values of random effects:" + sum );
    // The estimate uses the first random-effect vector of the model; under "Effect" it is
    // compared with the true effects below.
    RandomEffectEstimate effectEst = new RandomEffectEstimate(domains, proxy,
                                  (RandomEffectVec)proxy.model().randomEffects().get(0));
    effectEst.calculate().get();
    list.put("Effect", effectEst);

    // For each domain in the inherited domainSet, the element of the population's first true
    // effect vector at the domain's index is appended to the list for that domain's class, so each
    // call adds one value per domain.
    for (DomainIF domain: domainSet) {
      int ind= domain.index();
      trueEffect.get(domain.classDef())
            .add(superPopulation().effects().get(0).elem(ind));
    }

    return list;
  }


  @Override
  public boolean logistic() {
    return false;
  }

  /**
   * Pauses the calling thread for i milliseconds; an interrupt reaches the caller as
   * InterruptedException.
   */
  protected void sleep(int i) throws InterruptedException {
    Thread.currentThread().sleep(i);
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    // Adds no state of its own; serialization is left entirely to the superclass.
    super.writeExternal(out);
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    super.readExternal(in);
  }

  /**
   * A subclass that does not override this throws UnsupportedOperationException whenever it is
   * called.
   */
  protected Regression regressionModel() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Counts the units under each domain label and sums each unit's share of x1 per label, then
   * prints size summaries. Every label value must lie between 0 and DOMAINS, because any other
   * label has no seeded entry and unboxing its missing count throws NullPointerException.
   */
  private void studySizes() {
    Vec x = Vec.create(population().variable("x1"));
    // Scales x1 to sum to 1, so each label's total in xs is its share of the population total,
    // e.g. x values 2, 3 and 5 give shares 0.2, 0.3 and 0.5.
    x = x.dividedBy(x.sum());
    Vec label = Vec.create(population().variable("label"));

    Map<Integer,Integer> nd = new HashMap<Integer,Integer>();
    Map<Integer,Double>  xs = new HashMap<Integer,Double>();
    for (int d = 0; d <= DOMAINS; d++) {
      nd.put(d, 0);
      xs.put(d, 0.0);
    }

    for (int k = 0; k < label.dim(); k++) {
      // The label is cast from double to int, which truncates any fraction.
      int domain = (int) label.elem(k);
      int fr = nd.get(domain);
      nd.put(domain, fr + 1);
      double sum = xs.get(domain);
      xs.put(domain, sum + x.elem(k));
    }
    double[] exp1 = new double[101];
    for (Map.Entry<Integer,Integer> entry: nd.entrySet()) {
      // Each count is scaled by 0.01, e.g. 250 units give 2.5.
      exp1[entry.getKey()] = 0.01*entry.getValue();
    }
    double[] exp2 = new double[101];
    for (Map.Entry<Integer,Double> entry: xs.entrySet()) {
      exp2[entry.getKey()] = entry.getValue();
    }
    Vec.create(exp1);
    List<Integer> smallSize = new ArrayList<Integer>();
    List<Integer> mediumSize = new ArrayList<Integer>();
    List<Integer> largeSize = new ArrayList<Integer>();
    Vec e2 = Vec.create(exp2);
    // Shares are scaled by 10000, e.g. a share of 0.0123 becomes 123.
    e2 = e2.prod(10000.0);
    System.out.println("small true size max = " + e2.sub(smallSize).max());
    System.out.println("medium true size min = " + e2.sub(mediumSize).min());
    System.out.println("medium true size max = " + e2.sub(mediumSize).max());
    System.out.println("large true size min = " + e2.sub(largeSize).min());
  }
}
