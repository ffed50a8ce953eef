/*
 * Supplies the estimator sets an Analyzer runs on samples from a Bernoulli super population.
 * Because logistic() is true, the linear path yields only GREG and the OLS path nothing. The
 * logistic path yields LGREG and ModelCal, and the mixed path yields a random-effect estimate
 * whose true values are recorded alongside it. Each estimator is computed to completion before it
 * is stored, and concrete subclasses decide fixed or mixed effects, the name and the x variables.
 */
package talratia.simulation.bernoulli;

import talratia.classes.ClassDef;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainIF;
import talratia.estimation.DomainEstimator;
import talratia.estimation.GREG;
import talratia.estimation.LGREG;
import talratia.estimation.ModelCalAdHoc;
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

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import matrix.Vec;

/**
 * Calculates all estimates from a series of logistic regressions. Turned on or
 * off, by variables. This class is for the case of a Super Population
 * Bernoulli distribution.
 *
 */
public abstract class BernoulliAnalyzer extends Analyzer implements AnalyzerIF {

    private static final int DOMAINS = 100;

    public BernoulliAnalyzer(SuperPopulationIF superPop, String name) {
        super(superPop, name);
    }

    public BernoulliAnalyzer(SuperPopulationIF superPop) {
        this(superPop, "BernoulliAnalysis");
    }

    public boolean calculateDifferences() {
        return false;
    }

    @Override
    public boolean logistic() {
        return true;
    }

    @Override
    protected List<String> xVariables() {
        // The default model has the single regressor x; subclasses may add domain indicators.
        return Arrays.asList(new String[]{"x"});
    }

    @Override
    public Map<String, DomainEstimator> estimators(DomainDefinition domains, RegressionProxy proxy) throws InterruptedException, ExecutionException {
        Map<String, DomainEstimator> list = new HashMap<String, DomainEstimator>();

        GREG greg = new GREG(domains, proxy);
        // calculate() returns a future; get() blocks until the estimator is finished, and a
        // failure in the calculation surfaces as ExecutionException from this method.
        greg.calculate().get();
        list.put("GREG", greg);

        // This branch runs only if a subclass overrides logistic() to return false.
        if (!logistic()) {
            ModelCalAdHoc cal = new ModelCalAdHoc(domains, null, proxy);
            cal.calculate().get();
            list.put("ModelCal", cal);
        }

        return list;
    }

    /**
     * Not meant for logistic regression - not defined.
     */
    @Override
    public Map<String, DomainEstimator> olsEstimators(DomainDefinition domains, RegressionProxy proxy) throws InterruptedException, ExecutionException {
        // Returns an empty map, so callers see no OLS estimators rather than an error.
        return new HashMap<String, DomainEstimator>();
    }

    @Override
    public Map<String, DomainEstimator> logEstimators(DomainDefinition domains, ClassDef cls, ModelProxy<LogisticRegressionResultsIF> logProxy) throws InterruptedException, ExecutionException {
        Map<String, DomainEstimator> list = new HashMap<String, DomainEstimator>();

        sample.response().asVec();
        LGREG lgreg = new LGREG(domains, cls, logProxy);
        lgreg.calculate().get();
        list.put("LGREG", lgreg);

        // ModelCal here gets the class definition and the logistic proxy, whereas the linear path
        // passes null for the class.
        ModelCalAdHoc cal = new ModelCalAdHoc(domains, cls, logProxy);
        cal.calculate().get();
        list.put("ModelCal", cal);
        return list;
    }

    @Override
    public Map<String, DomainEstimator> mixedEstimators(DomainDefinition domains, ModelProxy<MixedModelResultsIF> proxy) throws InterruptedException, ExecutionException {
        Map<String, DomainEstimator> list = new HashMap<String, DomainEstimator>();

        @SuppressWarnings("unchecked") List<RandomEffect> effects = proxy.model().allEffects();
        double sum = 0.0;
        for (RandomEffect effect : effects) {
            sum += Math.abs(effect.value().doubleValue());
        }

        // The estimate is built from the first random-effect vector; under "Effect" it is compared
        // with the true effects below.
        RandomEffectEstimate effectEst = new RandomEffectEstimate(domains, proxy, (RandomEffectVec) proxy.model().randomEffects().get(0));
        effectEst.calculate().get();
        list.put("Effect", effectEst);

        // For each domain, the true effect at the domain's index in the first effects vector is
        // appended to the list kept for its class definition; with BernoulliSuperPopulation that
        // vector is u0, with one element per domain.
        for (DomainIF domain : domainSet) {
            int ind = domain.index();
            trueEffect.get(domain.classDef()).add(superPopulation().effects().get(0).elem(ind));
        }

        return list;
    }
}
