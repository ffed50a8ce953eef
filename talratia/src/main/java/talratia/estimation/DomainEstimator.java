package talratia.estimation;

import talratia.data.DataPage;
import talratia.data.DatasetIF;
import talratia.data.role.CellSize;
import talratia.design.SamplingDesign;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainIF;
import talratia.domain.DomainList;
import talratia.domain.DomainVec;
import talratia.exception.DomException;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;
import talratia.mixed.MixedModelResultsIF;
import talratia.models.ModelContext;
import talratia.models.ModelProxyIF;
import talratia.models.ModelResultsIF;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import matrix.BaseVec;
import matrix.Vec;

import util.concurrent.Background;
import util.concurrent.GuardedBy;
import util.contract.PreCondition;
import util.html.HtmlCode;
import util.name.MutableName;
import util.name.MutablyNamed;

/** An estimator of a value for domains. This serves as a base class for all of the specific choices of estimator.
 * These values do not necessarily have to be finite sums of domain variables. There are many quantities where the value
 *  for the entire domain does not add up to the sum of the values of subdomains.
 */
public abstract class DomainEstimator implements MethodIF, Serializable, MutablyNamed {

    /**
     * Variances above this small negative tolerance are treated as rounding noise; more negative
     * ones are treated as invalid.
     */
    private static final double NEGATIVE = -1e-5;
    private final DomainDefinition domainVariable;
    private final ModelProxyIF<? extends ModelResultsIF> proxy;
    // Guarded by "set once, read many times"
    private final AtomicReference<DomainVec<Double>> value;
    /* All values of the problems map are set in the constructor, so in that sense it
     is "set once, read many times" immediately after the constructor completes.  However
     the problems should not be known until the initCalculations method is called. The
     marking of problems should be synchronized. */
    @GuardedBy("this") private final DomainVec<Boolean> problems;
    private final boolean mixed;
    private final MutableName name;
    private final ModelResultsIF model;
    private final boolean strata_within_domains;

    /**
     * @param domains
     * @param proxy
     */
    public DomainEstimator(DomainDefinition domains, ModelProxyIF<? extends ModelResultsIF> proxy) {
        this.domainVariable = domains;
        this.proxy = proxy;
        if (proxy == null) {
            model = null;
            mixed = false;
        } else {
            // Only a non-null proxy must give a model; without one, the model and mixed flags stay
            // unset.
            model = this.proxy.model();
            PreCondition.notNull(model, "Model");
            mixed = this.model instanceof MixedModelResultsIF;
        }
        name = new MutableName("");
        problems = new DomainVec<Boolean>("Problems");
        // Every population domain starts as having no problem, so problems() answers false, not
        // null, before calculation.
        for (DomainIF domain : populationDomainSet()) {
            problems.put(domain, false);
        }
        value = new AtomicReference<>();
        // This calls model(), so without a proxy the strata are not taken to lie within domains.
        strata_within_domains = model != null && check_strata_are_within_domains();
    }

    public boolean mixed() {
        return mixed;
    }

    protected void problem_occurred(DomainIF domain) {
        problems.put(domain, true);
    }

    public DomainVec<Boolean> problems() {
        return problems;
    }

    @Override
    public HtmlCode nameCode() {
        HtmlCode code = baseName();
        if (name.toShortString().length() > 0) {
            code.text("(");
            code.append(name.toCode());
            code.text(")");
        }
        return code;
    }

    /** Method to be used to set up values that need to be calculated exactly once whereafter the value may be retrieved for
     * each domain using the <code>value(DomainIF)</code> method.
     */
    abstract protected void initCalculations() throws Exception;

    /**
     * Get the value of the estimated quantity, for a particular domain.
     */
    @Override
    abstract public double value(DomainIF domain) throws DomException;

    /**
     * Get an HtmlCode which represents the base (nameless) name of the estimated quantity.
     */
    abstract public HtmlCode baseName();

    abstract public String description();

    /**
     * Does the calculation of this value require a ModelResultsIF object?
     */
    @Override
    abstract public boolean requiresModel();

    /** Does the calculation of this value require that the data be weighted.
     * 
     * @return <code>true</code> if the calculations require a weight, <code>false</code> otherwise.
     */
    abstract public boolean requiresWeights();

    abstract public boolean is_predictor();

    /** Does the calculation of this value require that data about the population be known.
     *
     * @return <code>true</code> if the calculations require information about the population, <code>false</code> otherwise.
     */
    abstract public boolean requiresPopulation();

    abstract public List<DomainEstimator> sqrtMse();

    public boolean isAbsolute() {
        return false;
    }

    protected DomainDefinition domainVariable() {
        return domainVariable;
    }

    @Override
    public synchronized DomainVec<Double> value() {
        // Values are calculated at most once per estimator; the lock stops two callers from both
        // starting the background task.
        if (value.get() == null) {
            try {
                calculate().get();
            } catch (Exception ex) {
                ErrorLogger.log("Values of " + nameCode() + " not calculated", ex);
                // Any calculation failure is logged and ends the run rather than returning partial
                // values.
                throw new DontContinueException();
            }
        }
        return value.get();
    }

    public DomainVec<Double> means(boolean known_sizes) {
        DomainVec<Double> value = value();
        DomainVec<Double> means = new DomainVec<>(nameCode(), Double.NaN);
        if (isAbsolute()) {
            // Absolute quantities are returned unchanged, not divided.
            means = value;
        } else {
            for (final DomainIF domain : value.domains()) {
                PreCondition.notNull(domain, "domain");
                DatasetIF population = model.context().population().actor();
                DomainIF popDomain = domain.forData(population);
                CellSize cellSize = model.context().population().cellSize();
                Vec w = model.context().sample().weight().asVec();
                DatasetIF s = model.context().sample().actor();
                // The divisor is either the known population domain size or the sample weight sum;
                // a zero gives an infinite or NaN mean.
                double n = known_sizes ? popDomain.size(cellSize) : w.sum(domain.forData(s)).doubleValue();
                means.put(domain, value.get(domain) / n);
            }
        }
        return means;
    }

    public final ModelResultsIF model() {
        return model;
    }

    protected DomainList sampleDomains() {
        return domainVariable.sampleDomains();
    }

    protected DomainList populationDomains() {
        return domainVariable.populationDomains();
    }

    protected final Set<DomainIF> populationDomainSet() {
        final Set<DomainIF> domains = domainVariable.populationDomains().domainsInData();
        Set<DomainIF> newDomains = new LinkedHashSet<>();
        for (DomainIF domain : domains) {
            // Domains are re-expressed against the primary data, and the set keeps the population
            // order.
            newDomains.add(domain.forData(domainVariable().primaryData()));
        }
        return newDomains;
    }

    public Future<Boolean> calculate() {
        return Background.submit(new PutValues());
    }

    public double filteredStd(double var) {
        double std = 0.0;
        // For example, -1e-6 gives 0.0, -1e-4 gives NaN and 4 gives 2.
        if (var <= NEGATIVE) {
            std = Double.NaN;
        } else if (var > NEGATIVE && var < 0) {
            std = 0.0;
        } else {
            std = Math.sqrt(var);
        }
        return std;
    }

    public boolean strata_are_within_domains() {
        return strata_within_domains;
    }

    private boolean check_strata_are_within_domains() {
        ModelContext context = model().context();
        SamplingDesign design = DataPage.get().design().forData(context.population(), context.sample(), context.weights());
        BaseVec strata = design.strata().sampleStrata();
        DomainList domains = sampleDomains();
        Map<Number, Set> domains_for_strata = new HashMap<>();
        // Fails as soon as one stratum holds sample units from two domains; the k-th stratum entry
        // is paired with the k-th domain.
        for (int k = 0; k < strata.dim(); k++) {
            Number stratum = strata.elemObject(k);
            DomainIF domain = domains.get(k);

            if (!domains_for_strata.containsKey(stratum)) {
                domains_for_strata.put(stratum, new HashSet<DomainIF>());
            }
            domains_for_strata.get(stratum).add(domain);
            if (domains_for_strata.get(stratum).size() > 1) {
                return false;
            }
        }
        return true;
    }

    private class PutValues implements Callable<Boolean> {

        @Override
        public Boolean call() throws Exception {
            // Each value(domain) call below relies on this having run first.
            initCalculations();
            final Collection<DomainIF> popDomains = domainVariable().populationDomains().domainsInData();
            DomainVec<Double> vec = new DomainVec<>(nameCode());
            for (DomainIF domain : popDomains) {
                vec.put(domain, value(domain));
            }
            // The vector is published only when complete, so value() never sees a partial result.
            value.set(vec);
            valuesHaveBeenCalculated();
            return true;
        }
    }

    protected void valuesHaveBeenCalculated() {
    }

    public String shortDescription() {
        String relation = "";
        // Needs a non-null proxy, or the proxy name lookup below throws.
        relation = " / ";
        HtmlCode code = nameCode().plus(new HtmlCode()
                .text(relation).text(proxy.nameString()));
        return code.toString();

    }

    public String longDescription() {
        StringBuilder builder = new StringBuilder();
        builder.append(shortDescription());
        builder.append(". ").append(description()).append(additionalDescription());

        return builder.toString();
    }

    public ModelProxyIF<? extends ModelResultsIF> modelProxy() {
        return proxy;
    }

    public abstract String additionalDescription();

    @Override
    public String nameString() {
        return nameCode().toString();
    }

    @Override
    public MutableName name() {
        return name;
    }
}
