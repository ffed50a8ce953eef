/*
 * Runs a simulation replicate per call and accumulates the results. analyze points the sample and
 * population roles, and CurrentData, at the given datasets. It then runs the Analysis task on the
 * Background executor and blocks until the task finishes. The task sets the response and weight,
 * rebuilds the domains from the domain variable, and fits a logistic model or an OLS model (plus a
 * mixed model when fixedEffects() is false). It then adds each estimator's domain values, and the
 * true values, to per-name DomainEstimates before clearing model storage and listeners. report
 * writes per-size-group statistics, relative improvement against earlier analyzers and per-method
 * estimate files, and writeExternal/readExternal persist the accumulated state in one fixed order.
 */
package talratia.simulation;

import talratia.Main;
import talratia.classes.ClassDef;
import talratia.classification.Classifier;
import talratia.classification.SingleClassification;
import talratia.data.DataPage;
import talratia.data.DatasetIF;
import talratia.data.VecDataset;
import talratia.data.role.CurrentData;
import talratia.data.role.Population;
import talratia.data.role.PopulationIF;
import talratia.data.role.Sample;
import talratia.data.role.SampleIF;
import talratia.directory.Output;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainIF;
import talratia.domain.DomainVec;
import talratia.estimation.DomainEstimator;
import talratia.estimation.MethodPage;
import talratia.estimation.TrueValue;
import talratia.logistic_regression.LogisticRegressionModel;
import talratia.logistic_regression.LogisticRegressionResultsIF;
import talratia.mixed.MixedModel;
import talratia.mixed.MixedModelProxy;
import talratia.mixed.MixedModelResultsIF;
import talratia.models.ModelProxy;
import talratia.models.ModelStorage;
import talratia.regression.AuxiliaryVariable;
import talratia.regression.InteractiveLinearRegression;
import talratia.regression.LinearRegression;
import talratia.regression.OLS;
import talratia.regression.Regression;
import talratia.regression.RegressionProxy;
import talratia.regression.RegressionResultsIF;
import talratia.regression.table.RegressionInteractionTable;

import java.io.BufferedWriter;
import java.io.Externalizable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import matrix.Vec;

import util.concurrent.Background;
import util.concurrent.SmallGuiTask;
import util.exceptions.InternalException;
import util.gui.ButtonIF;
import util.gui.ListIF;
import util.listeners.ListenerSet;
import util.lists.AliasedList;

/**
 * Analyzes simulated samples drawn from a finite population and
 * calculates a set of domain estimators for each of them.
 */
public abstract class Analyzer implements Externalizable {

    /**
     * Supplies the size groups and their domain sets that writeResults reports on.
     */
    private SuperPopulationIF superPop;
    // design ID:
    private String name;
    // data from the superpopulation:
    protected DatasetIF sampleData;
    /**
     * Created from the first analyze call's sample data and reused afterwards; only its actor is
     * swapped on later runs.
     */
    protected SampleIF sample;
    /**
     * Like sample: created on the first analyze call, with only its actor replaced later;
     * readExternal does not restore it, so the next analyze recreates it.
     */
    protected PopulationIF population;

    // regression model on Gaussian or logistic response y:
    protected Regression regModel;
    // the same model as a two-level hierarchical
    // mixed linear model, if applicable:
    protected MixedModel mixedModel;
    // the domains in data of the current run
    protected List<DomainIF> domainSet;
    private int timesStarted = 0;
    // boolean var for initialization:
    private boolean init = false;

    protected Set<ClassDef> minor = new LinkedHashSet();
    protected Set<ClassDef> medium = new LinkedHashSet();
    protected Set<ClassDef> large = new LinkedHashSet();

    /**
     * Wrapped in an AliasedList to give the mixed model its grouping list when fixedEffects() is
     * false.
     */
    protected Classifier domainClasses;
    protected List<ClassDef> sizeClassification;
    protected Map<ClassDef, ClassDef> sizeOfDomain;
    // maps size groups to sets of domains in a group
    protected Map<String, Set<ClassDef>> sizeGroups;
    protected Vec sizeVec;

    // The estimates of each method, keyed by method name.
    protected Map<String, DomainEstimates> estimates;
    // True values
    protected DomainEstimates truth;
    // True values of effect:
    protected DomainEstimates trueEffect;
    protected Map<String, List<DifferenceEstimate>> differences;
    // The instances of various methods that are compared
    // in these results:
    protected List<String> methodNames;
    // The data bank obtained from the simulation experiments:
    protected VecDataset output;
    protected List<DomainEstimator> methods;
    /**
     * Built anew by writeResults from each method's per-domain mse vector; later analyzers read it
     * through mse() to compute RELIMP against this one.
     */
    protected Map<String, DomainVec<Double>> mse;
    // analyzers to compare against for relative improvement
    private List<Analyzer> relimpComparisons;
    // current simulation runno
    private int current;
    /**
     * Merged with each run's estimator map, so for a given name it holds the estimator from the
     * latest run that produced that name; domainEstimates reads values from here.
     */
    private Map<String, DomainEstimator> estimators;
    /**
     * Created once, on the first createDomains call, and reused afterwards; each run only resets
     * its actor to the new domain classifier.
     */
    private DomainDefinition domains;
    private LinearRegression reg;
    /**
     * Refitted on every linear run and deleted at the end of that run, after its results have been
     * wrapped in olsProxy.
     */
    private LinearRegression ols;
    private RegressionProxy regProxy;
    private RegressionProxy olsProxy;
    /**
     * Weak references that record each run's datasets, models and domain definitions; at the start
     * of a run, the sample entries not yet collected are printed.
     */
    private List<WeakReference> sampleRef;
    private List<WeakReference> popRef;
    private List<WeakReference> mixedRef;
    private List<WeakReference> regRef;
    private List<WeakReference> domainRef;

    private SamplerIF sampler;
    private ListIF<Classifier> list;

    /**
     * No-argument constructor needed by Externalizable; readExternal fills the fields, but it
     * leaves sampleRef and popRef null, so Analysis.call recreates them.
     */
    public Analyzer() {
    }

    /**
     * Starts with empty collections; estimates is a HashMap here but becomes a LinkedHashMap after
     * readExternal, so the order of method names in reports can differ between the two.
     */
    public Analyzer(SuperPopulationIF superPop, String name) {
        sampleRef = new ArrayList();
        popRef = new ArrayList();
        mixedRef = new ArrayList();
        regRef = new ArrayList();
        domainRef = new ArrayList();
        this.superPop = superPop;
        this.name = name;
        estimators = new HashMap();
        methodNames = new ArrayList();
        differences = new HashMap();
        estimates = new HashMap();
        System.out.println("analyze, init=" + init);
    }

    // methods to be implemented by real descendants:
    public abstract String name();

    /**
     * When false, a linear run also fits a two-level mixed model on top of the OLS fit and adds
     * the mixedEstimators results.
     */
    public abstract boolean fixedEffects();

    /**
     * Chooses the logistic branch of Analysis.call instead of the OLS/mixed branch.
     */
    public abstract boolean logistic();

    public void setSampler(SamplerIF sampler) {
        this.sampler = sampler;
    }

    /**
     * Domains in the simulated sample of the current run
     */
    public List<DomainIF> domains() {
        // Null until the first run's createDomains; each run then replaces it with a fresh list.
        return domainSet;
    }

    @Override
    public String toString() {
        // Returns the design ID passed to the constructor, which is separate from the abstract
        // name() used in output file names.
        return name;
    } // toString

    protected SuperPopulationIF superPopulation() {
        return superPop;
    }
    // ---------- methods for the actual estimation ----------:

    /**
     * Estimators corresponding to different methods with the same
     * regression model.
     */
    public abstract Map<String, DomainEstimator> estimators(DomainDefinition d,
            RegressionProxy proxy) throws InterruptedException, ExecutionException;

    /**
     * Its entries are added to the run's map after those of estimators, so where both return the
     * same name, this one's estimator is kept.
     */
    public abstract Map<String, DomainEstimator> olsEstimators(DomainDefinition d,
            RegressionProxy proxy) throws InterruptedException, ExecutionException;

    /**
     * Receives the first class of the fitted logistic model, which is the same class that the
     * TrueValue for that run uses.
     */
    public abstract Map<String, DomainEstimator> logEstimators(DomainDefinition d,
            ClassDef classdef,
            ModelProxy<LogisticRegressionResultsIF> proxy) throws InterruptedException, ExecutionException;

    /**
     * Called only for linear runs with fixedEffects() false, and only if the mixed fit completes
     * without an exception.
     */
    public abstract Map<String, DomainEstimator> mixedEstimators(DomainDefinition d,
            ModelProxy<MixedModelResultsIF> proxy) throws InterruptedException, ExecutionException;

    /**
     * The actual analysis of one dataset
     */
    public void analyze(DatasetIF sampleData, DatasetIF populationData,
            int current) throws InterruptedException, ExecutionException {
        System.out.println("analyze: sampledata variables " +
                sampleData.nameList());
        System.out.println("analyze starts: population.dim=" + populationData.dim());
        // The role objects are created only once; on later calls only their actors change, so
        // listeners attached to the roles stay in place.
        if (sample == null) {
            sample = Sample.create(sampleData);
        }
        // A sample made with these data is not given them again: its listeners would empty the
        // response in the background, after the analysis has set it.
        if (!sample.actor().equals(sampleData)) {
            sample.setActor(sampleData);
        }
        if (population == null) {
            population = Population.create(populationData);
        }
        if (!population.actor().equals(populationData)) {
            population.setActor(populationData);
        }
        // CurrentData holds the current sample and population
        CurrentData.population().setActor(populationData);
        CurrentData.sample().setActor(sampleData);
        InteractiveLinearRegression.setNonresponding();
        RegressionInteractionTable.setNonresponding();
        // This check comes after the roles already point to the new data, so when it throws, they
        // still reference this run's datasets; for example, a sample and population of equal dim()
        // are rejected.
        if (sampleData.dim() >= populationData.dim()) {
            throw new InternalException("sample>=population");
        }
        // writeEstimates writes rows k = 0 … current - 1 from this value; for example, current = 3
        // gives three rows for each method.
        this.current = current;
        double begin = System.currentTimeMillis();
        // get() blocks the caller until the task completes, and any exception thrown in call
        // reaches the caller wrapped in an ExecutionException.
        Background.submit(new Analysis()).get();
        double end = System.currentTimeMillis();
        // The difference of two millisecond readings is divided by 1000.0 to give seconds; for
        // example, 2500 ms prints 2.5.
        System.out.println("analysis took " + (end - begin) / 1000.0);

    } // analyze

    // ---------------- a private inner class for the analysis task ---------
    private class Analysis implements Callable<Object> {

        /**
         * Performs a complete replicate: response and weight, domains, model fit, estimates, true
         * values, then cleanup; because analyze waits on it, runs never overlap.
         */
        @Override
        public Object call() throws InterruptedException, ExecutionException {
            // Asks for a collection first, so that weak references to earlier runs' unreachable
            // data are more likely to be cleared before the still-live ones are printed.
            System.gc();
            // these weak references to sampleData and populationData are
            // used to notice when these data have become obsolete.
            System.out.println("---- References ----");
            // These lists are null after deserialization, since readExternal does not recreate
            // them.
            if (sampleRef == null) {
                sampleRef = new ArrayList();
            }
            if (popRef == null) {
                popRef = new ArrayList();
            }
            System.out.println("model storage " +
                    ModelStorage.get().toString());
            for (WeakReference ref : sampleRef) {
                if (ref.get() != null) {
                    System.out.println("sample reference: " + ref.get());
                }
            }
            System.out.println("analyzer 120108 1");
            // Records this run's datasets, so later runs can print the ones still alive.
            sampleRef.add(new WeakReference(sample.actor()));
            System.out.println("analyzer 120108 1a");

            popRef.add(new WeakReference(population.actor()));
            System.out.println("analyzer: population.actor.dim=" + population.actor().dim());
            System.out.println("analyzer 120108 1b");
            System.out.println("sample variables: " +
                    sample.actor().nameList());
            // set the response, retrying until it is set
            sample.response().setActor(response());
            // There is no pause or limit here; the loop keeps calling setActor until the response
            // role reports itself non-empty.
            while (sample.response().isEmpty()) {
                System.out.println("try set y");
                sample.response().setActor(response());
            }
            // SAVE THE RESPONSE
            CurrentData.sample().response().setActor(response());
            Thread.currentThread();
            Thread.sleep(100);
            System.out.println("analyzer 120108 1c");

            System.out.println("analyzer 120108 2");
            sample.weight().setActor(weightVariable());
            // Must come after the sample actor is set, because createDomains classifies
            // sample.actor() by its domainName() variable.
            createDomains();
            System.out.println("analyzer 120108 3");

            // THE x variables for this model (the response is in Sample)
            List<AuxiliaryVariable> xlist = new ArrayList();
            // One AuxiliaryVariable per name from xVariables(), all read from the current sample,
            // in the order the subclass lists them.
            for (String x : xVariables()) {
                xlist.add(new AuxiliaryVariable(sample.actor(), x));
            }
            // Assigned in both the logistic and linear branches; after them, it calculates the
            // true values that go into truth.
            DomainEstimator truthEst = null;
            Map<String, DomainEstimator> map = new HashMap();

            System.out.println("analyzer 120108 4");
            if (logistic()) {
                // Repeats the earlier wait so the logistic model is never built on an empty
                // response role.
                while (sample.response().isEmpty()) {
                    System.out.println("try set y");
                    sample.response().setActor(response());
                }
                System.out.println("has set sample response to " + sample.response().actor().nameString());
                System.out.println("120108 logreg starts");
                System.out.println("logreg starts: population.dim=" + population.actor().dim());

                LogisticRegressionModel logreg =
                        new LogisticRegressionModel(sample.response(), population,
                        xlist);
                regRef.add(new WeakReference(logreg));
                Thread.currentThread();
                Thread.sleep(500);
                double begin = System.currentTimeMillis();
                logreg.calculateFit();
                double end = System.currentTimeMillis();
                System.out.println("logreg fitting took " + (end - begin) / 1000.0);
                System.out.println("Analyzer got logistic model");
                // The results are taken before the model is deleted; from here on, estimators and
                // TrueValue see them only through logProxy.
                LogisticRegressionResultsIF results = logreg.results();
                System.out.println("logreg results: population.dim=" + results.context().population().actor().dim());
                logreg.became_obsolete();
                logreg.delete();
                ModelProxy<LogisticRegressionResultsIF> logProxy =
                        new ModelProxy<LogisticRegressionResultsIF>(
                        "logProxy", results,
                        LogisticRegressionResultsIF.class);
                System.out.println("Analyzer got logistic model results");

                // Only the first class of the logistic model is used, both for the method
                // estimators and for the true value.
                ClassDef cls = logProxy.model().classes().get(0);
                System.out.println("analyzer cls=" + cls);
                map.putAll(logEstimators(domains, cls, logProxy));
                truthEst = new TrueValue(domains, cls, logProxy);

            } else { // ---- linear regression ----

                double begin = System.currentTimeMillis();

                // The OLS model is the whole model of a fixed-effects analyzer and the fixed part
                // of a mixed one, so it is fitted for both.
                ols = LinearRegression.createWithoutListeners(sample, population,
                                                              xlist, OLS.class);
                ols.calculateFitWithoutReports();
                System.out.println("--- ols beta " + ols.beta().toString());
                regRef.add(new WeakReference(ols));

                // One proxy over the OLS results is shared by estimators, olsEstimators and the
                // TrueValue; the TrueValue gets a null class here.
                olsProxy =
                        new RegressionProxy("olsProxy", ols.results());
                map.putAll(estimators(domains, olsProxy));
                map.putAll(olsEstimators(domains, olsProxy));
                truthEst = new TrueValue(domains, null, olsProxy);
                // An exception in the mixed-model block is only logged, so the run continues with
                // the OLS-based estimators alone.
                if (!fixedEffects()) {
                    try {
                        MixedModel model =
                                new MixedModel(olsProxy.model(),
                                new AliasedList(domainClasses)); // generic list
                        // The random intercept on the domain classifier must be set before
                        // calculateFit; selectRandomIntercept waits until the random effects
                        // exist.
                        selectRandomIntercept(model);
                        begin = System.currentTimeMillis();
                        model.calculateFit(true);
                        // First polls for convergence, then the future's get() waits for the fit
                        // task itself, so the results below are complete.
                        waitMixedFitted(model);
                        mixedRef.add(new WeakReference(model));
                        model.future().get();
                        double end = System.currentTimeMillis();
                        System.out.println("time in Mixed model " +
                                (end - begin) / 1000);
                        ModelProxy<MixedModelResultsIF> proxy =
                                new MixedModelProxy(
                                "mixed no weights",
                                model.results());
                        map.putAll(mixedEstimators(domains, proxy));
                        model.clearListeners(); // because model has listeners!
                        model.delete();
                    } catch (Exception ex) {
                        Logger.getLogger("global").log(Level.SEVERE, null, ex);
                    }
                }
                // reg is not assigned anywhere in this class, so it is deleted only if something
                // else has set it.
                if (reg != null) {
                    reg.delete();
                }
                // Safe to delete here because olsProxy and the estimators already hold
                // ols.results().
                if (ols != null) {
                    ols.delete();
                }
            }
            // -----------------------------------------------------------------
            for (Map.Entry<String, DomainEstimator> entry : map.entrySet()) {
                String name = entry.getKey();
                if (!estimates.containsKey(name)) {
                    DomainEstimates truthForEstimates = name.equals("Effect") ? trueEffect : truth;
                    List<ClassDef> classes = classes();
                    DomainEstimates newEstimates = new DomainEstimates(name, classes, truthForEstimates);
                    estimates.put(name, newEstimates);
                }
                DomainEstimator est = entry.getValue();
                DomainVec<Double> std = null;
                // Standard errors are not collected: std stays null for every method estimate.
                estimates.get(name).add(est.value(), est.problems(), std);
            } // for est
            // Keeps this run's estimators available to domainEstimates(name) after the task
            // returns.
            estimators.putAll(map);
            // calculate the true values
            truthEst.calculate().get();

            // true values have no problems
            DomainVec<Boolean> noProblems = new DomainVec("No problems");
            for (DomainIF domain : domains()) {
                noProblems.put(domain, false);
            }

            // The true value vector is also passed in the third position, where method estimates
            // pass null.
            truth.add(truthEst.value(), noProblems, truthEst.value());

            // release the data and listeners of this run
            ModelStorage.clear();
            Main.book().page(DataPage.class).clearDatas();
            Main.book().page(MethodPage.class).clear();
            // The analyzer's own roles and the CurrentData roles are both processed: actor
            // datasets are deleted and the listeners on the role, the response and the weight are
            // removed.
            for (SampleIF sampleData : new SampleIF[]{sample, CurrentData.sample()}) {
                sampleData.actor().delete();
                sampleData.listeners().clear();
                sampleData.response().listeners().clear();
                sampleData.weight().listeners().clear();
            }
            for (PopulationIF populationData : new PopulationIF[]{population, CurrentData.population()}) {
                populationData.listeners().clear();
                populationData.cellSize().listeners().clear();
            }

            // Finally clears every listener set, after the role-specific listeners above.
            ListenerSet.clearAll();

            return null;
        } // call
    } // class Analysis

    /** domains as ClassDef:
     * 
     */
    private List<ClassDef> classes() {
        // Returns the ClassDef of each current domain, in the order of domains(); this relies on
        // createDomains having set domainSet.
        List<ClassDef> classes = new ArrayList();
        for (DomainIF domain : domains()) {
            classes.add(domain.classDef());
        }
        return classes;
    }

    /**
     * Polls convergence every 100 ms with no timeout, then uses a SmallGuiTask whose run clicks
     * the algorithm window's "Close" button.
     */
    private void waitMixedFitted(final MixedModel mixed) throws InterruptedException {
        while (!mixed.algorithm().convergenceCriterion().converged()) {
            Thread.currentThread();
            Thread.sleep(100);
        }

        new SmallGuiTask() {

            @Override
            public void run() {
                mixed.algorithm().gui().get(ButtonIF.class, "Close").doClick();
            }
        };
    }

    /**
     * Builds a classifier from the sample's domainName() variable, so the domains come from the
     * current sample data rather than from an existing domain role.
     */
    private void createDomains() {
        // create a true domain variable now overriding the one in data

        Classifier clf = SingleClassification.create(sample.actor(),
                sample.actor().variable(domainName()));
        // Checked only when assertions are enabled with -ea.
        assert clf.isValidForData(sample.actor());
        // On the first call, domains is assigned only inside the task; the setActor call below
        // reads it.
        if (domains == null) {
            new SmallGuiTask() {

                @Override
                public void run() {
                    AliasedList<Classifier> syntheticList = new AliasedList(clf);
                    domains = new DomainDefinition(sample, population,
                            syntheticList);
                }
            };
        }
        // Every run reuses the same DomainDefinition, pointing it at this run's classifier.
        domains.setActor(clf);
        domainRef.add(new WeakReference(domains));
        domainSet = new ArrayList();
        // The domain list is rebuilt from the population domains found in the data, so it can
        // change from run to run.
        domainSet.addAll(domains.populationDomains().domainsInData());
        for (DomainIF domain : domainSet) {
            // Each domain's ClassDef index must equal the domain's own index, because the output
            // files label columns by domain index; any mismatch stops the run with a
            // RuntimeException.
            if (domain.classDef().index() != domain.index()) {
                throw new RuntimeException("indeksointi");
            }
        }
        // truth and trueEffect are created only once, with the domain classes of the first run.
        if (truth == null) {
            truth = new DomainEstimates("True values", classes(), null);
            trueEffect = new DomainEstimates("trueEffect", classes(), null);
        }
    }

    /**
     * Uses the classifier currently set on the domain definition; it polls every 100 ms with no
     * limit until the random effects list is non-empty.
     */
    public void selectRandomIntercept(MixedModel mixed) throws InterruptedException {
        Classifier clf = domainVariable().actor();
        mixed.randomPart().selectRandomIntercept(clf);
        // The role's listener creates the effects in the background; the fit needs them.
        while (mixed.randomEffects().isEmpty()) {
            Thread.sleep(100);
        }
    }

    public DomainDefinition domainVariable() {
        return domains;
    }

    // estimates must exist if this method is
    // called
    public DomainVec<Double> domainEstimates(String name) {
        // The name must already be in estimators from a completed run; otherwise get returns null
        // and value() throws a NullPointerException.
        System.out.println("domain Estimates " + name);
        return estimators.get(name).value();
    }

    public DatasetIF sample() {
        return sample.actor();
    }

    public DatasetIF population() {
        return population.actor();
    }

    public int current() {
        return current;
    }

    public Map<String, DomainVec<Double>> mse() {
        return mse;
    }

    /**
     * x-variables to be used in this model
     */
    protected abstract List<String> xVariables();

    private class MethodTask implements Callable<Boolean> {

        @Override
        public Boolean call() {
            return true;
        }
    } // class MethodTask

    // ------------ RELIMP methods: ---------------
    public void setPreviousForRelimp(List<Analyzer> previous) {
        this.relimpComparisons = previous;
    }

    // ----------------- I/O methods: ------------------
    public void report() throws IOException {
        // The summary goes to "results" + name() + ".txt"; for example, method "GREG" with name()
        // "A" gives the estimate file "estimatesGREG.A.txt".
        File file = new Output().file("results" + name() + ".txt");
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);

            writeResults(writer);

            // write estimates to a file, one file for each method/est.
            for (String name : estimates.keySet()) {
                File estfile = new Output().file("estimates" + name + "." + name() + ".txt");
                FileWriter estwriter = new FileWriter(estfile);
                // writeEstimates already closes this writer through its BufferedWriter; closing an
                // already-closed FileWriter has no effect.
                writeEstimates(estwriter, name);
                estwriter.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            // An IOException is printed and ends the report early; the finally block still closes
            // the summary writer.
            return;
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * The header has two tokens per domain; for domains 0 and 1 it reads "D0 p0 D1 p1 ", and each
     * row gives the value and a 1/0 problem flag per domain for runs 0 … current - 1.
     */
    private void writeEstimates(FileWriter orig_writer, String name) throws IOException {
        BufferedWriter writer = new BufferedWriter(orig_writer);
        StringBuilder header = new StringBuilder();
        for (DomainIF domain : domains()) {
            header.append("D" + domain.index());
            header.append(" ");
            header.append("p" + domain.index());
            header.append(" ");
        }
        writer.write(header.toString());
        writer.newLine();
        for (int k = 0; k < current; k++) {
            StringBuilder record = new StringBuilder();
            for (DomainIF domain : domains()) {
                // Looks up estimates by the ClassDef of the current run's domains.
                Estimate est = estimates.get(name).get(domain.classDef());
                record.append(est.value(k));
                record.append(" " + (est.problem(k) ? 1 : 0) + " ");
            }
            writer.write(record.toString());
            writer.newLine();

        }
        writer.close();
    }

    /**
     * Writes per-size-group statistics for truth and each method, then the relative improvement of
     * each method's mse against the analyzers set by setPreviousForRelimp.
     */
    private void writeResults(FileWriter writer) throws IOException {
        String nl = System.getProperty("line.separator");
        Set<ClassDef> allDomains = truth.domains();
        // The results of the simulation are stored into several classes
        // see class DomainEstimates, which handles estimates over
        // set of domains.

        // all class definitions in superPop has sets of real domains
        // under a key string

        for (String sizeGroup : superPop.sizeGroups()) {
            
            // Limits each size group to the domains that also appear in truth.
            Set<ClassDef> domainGroup = superPop.classes_inGroup(sizeGroup, allDomains);
            writer.write("size of domain group " + sizeGroup + ":" +
                    domainGroup.size() + nl);
            // An empty group is still reported with size 0 before being skipped.
            if (domainGroup.size() == 0) {
                continue;
            }
            // stats for truth:
            DomainEstimates subTruth = truth.subset(sizeGroup, domainGroup);
            // subset can return null, and the truth statistics are then left out for that group.
            if (subTruth != null) {
                writer.write("   average true mean in " + sizeGroup + ":" +
                        subTruth.mean() + nl);
                writer.write("   min(Truth) in " + sizeGroup + ":" +
                        subTruth.min() + nl);
                writer.write("   max(Truth) in " + sizeGroup + ":" +
                        subTruth.max() + nl);
            }


            for (String name : estimates.keySet()) {
                DomainEstimates est = estimates.get(name).subset(sizeGroup, domainGroup);

                System.out.println("Number of estimates in " + sizeGroup +
                        ": " + est.dim());

                if (name.equals("True values")) {
                    continue;
                }
                if ((est == null) || (est.size() <= 0)) {
                    continue;
                }
                writer.write("---- results for " + name() + ":" + name + "--------------" + nl);
                writer.write("   number of estimates: " + est.dim() + nl);
                writer.write("   average mean(" + name + ") in " + sizeGroup +
                        ":" + est.mean() + nl);
                writer.write("   average abs.mean(" + name + ") in " + sizeGroup +
                        ":" + est.absmean() + nl);
                writer.write("   average mare(" + name + ") in " + sizeGroup + ":" +
                        est.mare() + nl);
                writer.write("   average mse(" + name + ") in " + sizeGroup + ":" +
                        est.mse() + nl);
                writer.write("   mean rrmse(" + name + ") in " + sizeGroup + ":" +
                        est.rrmse() + nl);
                writer.write("   mean arb(" + name + ") in " + sizeGroup + ":" +
                        est.marb() + nl);
                writer.write("   median rrmse(" + name + ") in " + sizeGroup + ":" +
                        est.rrmseMd() + nl);
                writer.write("   median arb(" + name + ") in " + sizeGroup + ":" +
                        est.marbMd() + nl);

                writer.write("   mean CR(" + name + ") in " + sizeGroup + ":" +
                        est.crMean() + nl);
                writer.write("   median CR(" + name + ") in " + sizeGroup + ":" +
                        est.crMedian() + nl);
            }
        }



        // ----------------relative improvement (RELIMP)---------------------

        writer.write("   report:sizeGroups=" + sizeGroups + nl);

        // Rebuilt on every report; later analyzers compare against this map.
        mse = new HashMap();
        for (String name : estimates.keySet()) {
            if (name.equals("True values")) {
                continue;
            }
            DomainEstimates est = estimates.get(name);

            DomainVec<Double> mse1 = est.mseVec();
            mse.put(name, mse1);

            writer.write("-------    --------" + nl);


            if (relimpComparisons != null) {

                for (Analyzer previous : relimpComparisons) {
                    String prevname = name;
                    DomainVec<Double> mse0 = previous.mse().get(prevname);
                    if (mse0 == null) {
                        continue;
                    }

                    for (String sizeGroup : sizeGroups.keySet()) {
                        Set<ClassDef> domainGroup = sizeGroups.get(sizeGroup);
                        double[] relimp = new double[domainGroup.size()];
                        // to exclude NULLs
                        int ind = 0;
                        for (ClassDef domain : domainGroup) {
                            // Only domains with an mse in both analyzers are counted; ind is the
                            // number of filled slots in relimp.
                            if (mse0.get(domain) != null && mse1.get(domain) != null) {
                                // The relative improvement is (mse0 - mse1) / mse1; for example, a
                                // previous mse of 4 against a current mse of 2 gives (4 - 2) / 2 =
                                // 1.0.
                                relimp[ind++] = (mse0.get(domain)
                                        - mse1.get(domain))
                                        / mse1.get(domain);
                            }
                        }
                        if (ind > 0) {
                            writer.write("RELIMP(" + name + name() + " vs." + prevname + previous.name() +
                                    ") in " + sizeGroup + ":" +
                                    Vec.create(relimp).subRange(0, ind - 1).mean() + nl);
                        }
                    }
                } //previous
            } // items
        }

        writer.write("------------------" + nl);
    } // write

    // These three may be overriden by descendants.
    // default implementations are used here.
    protected String response() {
        return "y";
    }

    protected String weightVariable() {
        return "weight";
    }

    /**
     * The sample variable whose values define the domains in createDomains.
     */
    protected String domainName() {
        return "Label";
    }

    /**
     * The order of fields here must match readExternal exactly; estimates is written as a count
     * followed by key/value pairs, so the reader can rebuild it in that order.
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        System.out.println("write superpop");
        out.writeObject(superPop);
        System.out.println("write name");
        out.writeObject(name);
        System.out.println("write sa");
        out.writeObject(sample);
        System.out.println("write re");
        out.writeObject(regModel);
        System.out.println("write mi");
        out.writeObject(mixedModel);
        System.out.println("write ti");
        out.writeInt(timesStarted);
        System.out.println("write in");
        out.writeBoolean(init);
        System.out.println("write si");
        out.writeObject(sizeClassification);
        System.out.println("write si2");
        out.writeObject(sizeOfDomain);
        out.writeInt(estimates.size());
        for (Map.Entry<String, DomainEstimates> entry : estimates.entrySet()) {
            System.out.println("estimates: " + entry.getKey() + "=" + entry.getValue());
            out.writeUTF(entry.getKey());
            out.writeObject(entry.getValue());
        }
        System.out.println("write es " + estimates);
        System.out.println("write tr");
        out.writeObject(truth);
        System.out.println("write tr2");
        out.writeObject(trueEffect);
        System.out.println("write di");
        out.writeObject(differences);
        System.out.println("write me");
        out.writeObject(methodNames);
        System.out.println("write ou");
        out.writeObject(output);
        System.out.println("write me");
        out.writeObject(methods);
        System.out.println("write ms");
        out.writeObject(mse);
        System.out.println("write cu");
        out.writeInt(current);
        System.out.println("write es");
        out.writeObject(estimators);
        System.out.println("write do");
        out.writeObject(domains);
    }

    /**
     * Reads the fields in the order writeExternal wrote them, and then rebuilds the transient
     * lists and domainSet from the restored domain definition.
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        superPop = (SuperPopulationIF) in.readObject();
        name = (String) in.readObject();
        this.sample = (SampleIF) in.readObject();
        regModel = (Regression) in.readObject();
        mixedModel = (MixedModel) in.readObject();
        timesStarted = in.readInt();
        init = in.readBoolean();
        sizeClassification = (List) in.readObject();
        sizeOfDomain = (Map) in.readObject();
        estimates = new LinkedHashMap();

        int size = in.readInt();
        for (int k = 0; k < size; k++) {
            String key = in.readUTF();
            System.out.println("reading estimates " + key);
            DomainEstimates est = (DomainEstimates) in.readObject();
            estimates.put(key, est);
        }
        truth = (DomainEstimates) in.readObject();
        trueEffect = (DomainEstimates) in.readObject();
        differences = (Map) in.readObject();
        // The stored list is read to keep the stream position, and is then replaced by a fixed
        // list of three names.
        this.methodNames = (List) in.readObject();
        methodNames = new ArrayList();
        methodNames.addAll(Arrays.asList("GREG", "ModelCal", "True values"));
        this.output = (VecDataset) in.readObject();
        methods = (List) in.readObject();
        mse = (Map) in.readObject();
        current = in.readInt();
        estimators = (Map) in.readObject();
        domains = (DomainDefinition) in.readObject();
        mixedRef = new ArrayList();
        regRef = new ArrayList();
        domainRef = new ArrayList();
        if (domainSet == null) {
            domainSet = new ArrayList();
        }
        // Requires a non-null domains in the stream, because the domain list is rebuilt from its
        // population domains.
        domainSet.addAll(domains.populationDomains().domainsInData());

    }
} // class Analyzer
