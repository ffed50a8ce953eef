/*
 * Builds a linear mixed model from fitted regression results, runs its estimation, and stores
 * snapshots of the estimates. The constructor copies and fits the fixed part once and moves its
 * beta to this model. It then builds the random part from the classifiers, plus a residual, a
 * method choice and a fit permission that toggles the estimation controls. algorithm(Class)
 * creates a MixedModelAlgorithm and adds a FinalTask that stores a Results snapshot in
 * ModelStorage under a version number shared by all models. Fitted values are the fixed-part fit
 * plus the random part's Z u.
 */
package talratia.mixed;

import talratia.algorithms.AlgorithmProvider;
import talratia.algorithms.EstimationAlgorithm;
import talratia.algorithms.MethodChoice;
import talratia.classes.ClassDef;
import talratia.classes.ValidClass;
import talratia.classification.Classifier;
import talratia.classification.NullClassifier;
import talratia.data.DatasetIF;
import talratia.data.role.PopulationIF;
import talratia.data.role.ResponseIF;
import talratia.data.role.SampleIF;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainIF;
import talratia.domain.DomainVecSums;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;
import talratia.mixed.effects.RandomEffect;
import talratia.mixed.effects.RandomEffectVec;
import talratia.models.EstimationMethodIF;
import talratia.models.ModelContext;
import talratia.models.ModelIF;
import talratia.models.ModelListener;
import talratia.models.ModelStorage;
import talratia.parameters.Beta;
import talratia.parameters.Residual;
import talratia.parameters.Sigma2;
import talratia.regression.AuxiliaryVariable;
import talratia.regression.LinearRegression;
import talratia.regression.RegressionResultsIF;
import talratia.regression.SSE;
import talratia.regression.X;
import talratia.regression.modelgroups.ModelGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import matrix.BlockMatrix;
import matrix.ConstantVec;
import matrix.DiagonalMatrix;
import matrix.Matrix;
import matrix.Vec;

import util.command.UndoableCommand;
import util.concurrent.ExecutionPermission;
import util.concurrent.GuardedBy;
import util.contract.PreCondition;
import util.exceptions.InternalException;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.LabelIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.html.HtmlCode;
import util.listeners.ListenerContainer;
import util.lists.AliasedList;
import util.name.MutableName;
import util.name.MutablyNamed;
import util.patterns.HolderProxy;
import util.tests.Expectation;
import util.tests.Expectations;
import util.tests.TargetedCommand;
import util.tests.TargetedCommands;

/**
 * Linear mixed model with fixed and random part.
 */
public class MixedModel implements ModelIF, Gui, AlgorithmProvider,
        MutablyNamed, Serializable, Cloneable {

    /** Fixed part. */
    private final LinearRegression fixedPart;
    
    /** X variables. */
    private final X x;

    /** Random part. */
    private final RandomPart randomPart;

    /** Algorithm. */
    @GuardedBy("this")
    private MixedModelAlgorithm algorithm;

    /** Estimation method. */
    private final MethodChoice estimation;

    /** Residual. */
    private final Residual residual;

    /** Gui composition. */
    @GuardedBy("this")
    private transient GridBag grid;

    /** Command store.
     */
    private final transient TargetedCommands commands;

    /** Expectations store.
     */
    private final transient Expectations expectations;

    /** Name to display.
     */
    public static final String NAME = "Linear Mixed Model";

    /** Name.
     */
    private final MutableName name;

    /** Context. */
    private final ModelContext context;

    /** Permission to fit the model. */
    private final ExecutionPermission permission;
    
    /** Weights. */
    @GuardedBy("this")
    private final Vec weightVec;

    /** Shared results version.
     */
    private static final AtomicInteger version = new AtomicInteger(1);

    /** <code>serialVersionUID</code>.
     */
    public static final long serialVersionUID = 190308L;
    
    /**
     * Creates a new instance of MixedModel and places random effects
     * according to factor choice of the classifiers in <code>classifiers</code>.
     * Weights are taken from the linear model results.
     * @param regression Starting values from fixed effects.
     * @param classifiers List of classifiers for constructing random effects.
     */
    public MixedModel(RegressionResultsIF regression, AliasedList<Classifier> classifiers) {
        // Uses the weight vector of the regression's own context, so the mixed model is weighted
        // the same way unless the three-argument constructor is used.
        this(regression, classifiers, regression.context().weightVec());
    }
    
    /**
     * Constructor.
     * @param regression Starting values from fixed effects.
     * @param classifiers List of classifiers for constructing random effects.
     * @param w Weights to be used for model estimation.
     */
    public MixedModel(RegressionResultsIF regression, AliasedList<Classifier> classifiers, Vec w) {
        // Stored unscaled; MixedModelAlgorithm divides these weights by their mean before handing
        // them to the method and the random part.
        this.weightVec = w;
        context = regression.context();
        fixedPart = new LinearRegression(regression);
        // Fitted here once: an unfitted fixed part is refitted by its results, which would swap
        // its beta for an OLS copy under the algorithm of the mixed model.
        fixedPart.calculateFitWithoutReports();
        // After this, beta() of the mixed model and of its fixed part return the same Beta object,
        // which the algorithm later registers and updates.
        fixedPart.beta().changeOwningModel(this);
        // The X set is rebuilt for the response of the context and filled with the regression's
        // variables; the algorithm reads its matrix as the fixed design.
        x = new X(regression.context().y());
        x.addAll(regression.xVariables());

        commands = new TargetedCommands();
        expectations = new Expectations();
        // Random effects are placed according to the factor choice of each classifier in the list.
        randomPart = new RandomPart(this, classifiers);

        residual = new Residual(this);

        estimation = new MethodChoice(this);

        name = new MutableName("");

        // Executing the command enables the estimation controls and undoing it disables them; the
        // permission below receives it along with an initial value of true.
        final UndoableCommand fitEnabler = new UndoableCommand() {

            @Override
            public void execute() {
                MixedModel.this.estimation.gui().setEnabled(true);
            }

            @Override
            public void undo() {
                MixedModel.this.estimation.gui().setEnabled(false);
            }
        };
        permission = new ExecutionPermission(true, fitEnabler);
    }

    /**
     * Built lazily under the model lock, so concurrent callers share one GridBag; the field is
     * transient, so after deserialization it is null and is rebuilt here.
     */
    @Override
    public synchronized GridBag gui() {
        if (grid == null) {
            grid = new GridFactory(new GuiBuilder()).create();
        }
        return grid;
    }

    /**
     * Lays out the random-part controls in one row, a blank label as spacer, then the
     * estimation-method controls in the next row.
     */
    private class GuiBuilder implements GridBuilder {

        @Override
        public void build(GridBag grid) {
            grid.addNextRow(randomPart.gui(), 0);
            LabelIF empty = grid.createLabel(" ");
            grid.add(empty);
            grid.addNextRow(estimation.gui(), 0);
        }
    }

    public DatasetIF sampleData() {
        return context.sample().actor();
    }

    @Override
    public boolean isValid() {
        // Both checks always run because &= does not short-circuit; the model is valid only when
        // sigma2 exists and the random part reports itself valid.
        boolean valid = true;
        valid &= sigma2() != null;
        valid &= randomPart.valid();
        return valid;
    }

    public LinearRegression fixedPart() {
        return fixedPart;
    }

    /**
     * Each call takes a new results snapshot, so the covariance reflects the estimates at the time
     * of the call.
     */
    public CovBU cov() {
        return new CovBU(results());
    }

    @Override
    public EstimationMethodIF method() {
        // Stays null until algorithm(Class) has created an algorithm; read under the lock because
        // that method replaces the field.
        EstimationMethodIF method = null;
        synchronized (this) {
            if (algorithm != null) {
                method = algorithm.method();
            }
        }
        return method;
    }

    public RandomPart randomPart() {
        return randomPart;
    }

    public MethodChoice estimation() {
        return estimation;
    }

    public double intercept() {
        // Reads beta element 0 as the intercept.
        return beta().elem(0).value().doubleValue();
    }

    @Override
    public Beta beta() {
        return fixedPart.beta();
    }

    /**
     * Sigma2 is held by the random part, not by the fixed regression.
     */
    public Sigma2 sigma2() {
        return randomPart.sigma2();
    }

    @Override
    public X x() {
        return x;
    }

    @Override
    public ResponseIF y() {
        return fixedPart.y();
    }

    public synchronized EstimationAlgorithm algorithm() {
        return algorithm;
    }

    public List<RandomEffectVec> randomEffects() {
        return randomPart.randomEffects();
    }

    @Override
    public Vec fit() {
        return fit(beta());
    }

    /**
     * The given beta only changes the fixed-part term; the random part contributes its current Z u
     * unchanged.
     */
    @Override
    public Vec fit(Beta beta) {
        return fixedPart.fit(beta).plus(randomPart.zu());
    }

    public Residual residual() {
        return residual;
    }

    public synchronized Vec weightVec() {
        return weightVec;
    }

    public HtmlCode equation() {
        // Fixed-part equation with the current beta, a literal " + ", then the random-part
        // equation.
        return fixedPart.equation(beta()).text(" + ").append(randomPart.equation());
    }

    public HtmlCode description() {
        HtmlCode code = new HtmlCode();
        code.bold("Linear mixed model ");
        code.bold(name().toCode()).br();
        code.append(equation());
        code.br().append(randomPart().modelDescription());
        // method() and algorithm() are dereferenced here, so a description needs an algorithm
        // created by algorithm(Class); otherwise a NullPointerException is thrown.
        code.text("Fitted by ").text(method().toString()).text(". ");
        code.text(algorithm().hasConverged() ? "Algorithm converged. " : "Algorithm did not converge.");
        return code;
    }

    @Override
    public SSE sse() {
        return fixedPart.sse();
    }

    @Override
    public synchronized EstimationAlgorithm algorithm(Class<? extends EstimationMethodIF> methodClass) {
        // Each call replaces any previous algorithm. The reflective constructor throws checked
        // exceptions, which are wrapped in InternalException; runtime exceptions are rethrown
        // unwrapped.
        try {
            algorithm = new MixedModelAlgorithm(this, methodClass);

            // Added after the algorithm's constructor has added the random part's final task, so
            // the result-storing task is registered last.
            algorithm.addFinalTask(new FinalTask(this));

        } catch (RuntimeException exr) {
            throw exr;
        } catch (Exception ex) {
            throw new InternalException(ex);
        }

        return algorithm;
    }

    /** Runnable storing the results when model fit is finished. Since
     * <code>MixedModel</code> is <code>Serializable</code>, it must be
     * too.
     */
    private static class FinalTask implements Runnable, Serializable {

        /** Model whose results are stored.
         */
        private final MixedModel model;
        /** <code>serialVersionUID</code>.
         */
        public static final long serialVersionUID = 190308L;

        /**Constructor.
         *
         * @param model Model.
         */
        public FinalTask(MixedModel model) {
            // The task keeps the live model, so the snapshot in run() reflects the estimates
            // reached when the fit ends.
            this.model = model;
        }

        /** Stores the results with a new version number. */
        @Override
        public void run() {

            MixedModelResultsIF results = model.results();
            // The counter is static, so versions are distinct across all mixed models in the JVM;
            // the first stored result gets 1 and the next gets 2.
            results.setVersion(version.getAndIncrement());

            // The key embeds the version, so successive fits are stored under different keys, such
            // as "Mixed Model 1" and then "Mixed Model 2".
            ModelStorage.get().put("Mixed Model " + results.version(), results);
            model.changed();
        }
    } // class FinalTask

    public Future<Boolean> calculateFit(boolean reportSingular) throws Exception {
        // Starts estimation through the method choice after the permission check; the future
        // reports the outcome of the fit.
        waitForPermission();

        return estimation.start();
    }

    public Future<Boolean> calculateFitWithoutGui(boolean reportSingular) throws Exception {
        waitForPermission();

        // Same start sequence as calculateFit, but through the method choice's entry point without
        // GUI.
        return estimation.startWithoutGui();
    }

    @Override
    public boolean isSubset(ModelIF another) {
        // TODO mixed: should calculate subset relation for mixed model???
        throw new UnsupportedOperationException();
    }

    public synchronized Future<Boolean> future() {
        // Requires an algorithm created by algorithm(Class); before that the field is null.
        return algorithm.future();
    }

    @Override
    public void add(TargetedCommand command) {
        commands.add(command);
    }

    @Override
    public void add(Expectation expectation) {
        expectations.add(expectation);
    }

    @Override
    public TargetedCommands commands() {
        return commands;
    }

    @Override
    public Expectations expectations() {
        return expectations;
    }

    public int indexOfEffect(RandomEffectVec randomEffectVec) {
        return randomPart.indexOfEffect(randomEffectVec);
    }

    @Override
    public List<? extends EstimationMethodIF> methods() {
        // Every method offered here must have the five-argument constructor that
        // MixedModelAlgorithm checks for and calls reflectively.
        return Arrays.asList(new ML[]{new ML(), new REML(),
                            new MLW(), new REMLW()});
    }

    @Override
    public EstimationMethodIF defaultMethod() {
        return new REML();
    }

    @Override
    public String nameString() {
        return name.toShortString();
    }

    public void setName(String newName) {
        name.set(newName);
    }

    private void changed() {
        // TODO mixed change name!!!
    }

    public int df() {
        // Degrees of freedom come from the method instance of the current algorithm, so an
        // algorithm must exist.
        return method().df();
    }

    @Override
    public ListenerContainer<ModelListener> listeners() {
        return null;
    }

    @Override
    public MutableName name() {
        return name;
    }

    @Override
    public boolean remove(AuxiliaryVariable aux) {
        return false;
    }

    @Override
    public boolean contains(AuxiliaryVariable aux) {
        return fixedPart.contains(aux);
    }

    @Override
    public boolean add(AuxiliaryVariable aux) {
        return false;
    }

    public double residualCorr(AuxiliaryVariable aux) {
        return fixedPart.residualCorr(aux);
    }

    @Override
    public SampleIF sample() {
        return context.sample();
    }

    @Override
    public PopulationIF population() {
        return context.population();
    }

    public void denyFitPermission() {
        permission.deny();
    }

    public void giveFitPermission() {
        permission.give();
    }

    @Override
    public void waitForPermission() {
    }

    public double fixedPartFitAt(Vec x) {
        return fixedPart.fitAt(x);
    }

    @Override
    public MixedModelResultsIF results() {
        return new Results(this);
    }
    
    @Override
    public MixedModel clone() throws CloneNotSupportedException {
        MixedModel cloned = null;
        try {
            cloned = (MixedModel) super.clone();
        } catch (CloneNotSupportedException ex) {
            Logger.getLogger("global").log(Level.SEVERE, null, ex);
        }
        return cloned;
    }

    public void clearListeners() {
        randomPart.clearListeners();
    }

    public void became_obsolete() {
        // Marks both the fixed and the random part obsolete.
        fixedPart.became_obsolete();
        randomPart.became_obsolete();
    }

    @Override
    public Classifier validityClassification() {
        return new NullClassifier();
    }

    @Override
    public ClassDef validityClass() {
        return new ValidClass();
    }

    public synchronized void delete() {
        // Tears down the random part, algorithm, method choice and residual in that order; the
        // algorithm must have been created first.
        randomPart.delete();
        algorithm.delete();
        estimation.delete();
        residual.delete();
    }

    /**
     * Mixed model results. These need not have any algorithm - this is a
     * pure data entity. Can be serialized.
     * 
     */
    private static class Results implements MixedModelResultsIF {

        /** Results of fixed part regression. */
        private final RegressionResultsIF fixedResults;
        private final List<RandomEffect> allEffects;
        private final List<RandomEffectVec> effectVecs;
        private final List<Class<? extends RandomEffectVec>> effectTypes;
        private final Vec fit;
        private final Vec residual;
        private final Vec beta;
        private final BlockMatrix t;
        private final BlockMatrix tphi;
        private final Matrix zFull;
        private final int df;
        private final boolean usesWeights;
        private final double sigma2;
        private final Matrix cov;
        private final MutableName name;
        private final HtmlCode description;
        private final ModelContext context;
        private final ModelGroup group;
        private final boolean singular;
        private final Vec weights;

        /** Version id.
         */
        private final AtomicInteger version;

        /**
         * Copies values out of the model at construction time, so the snapshot keeps no link to
         * the running algorithm beyond the shared context and fixed-part results.
         */
        public Results(MixedModel mixed) {
            // Fixed-part results answer all X- and response-related queries delegated below.
            fixedResults = mixed.fixedPart().results();
            weights = mixed.weightVec();
            // The final estimates are left to the final task of the fit: results are also taken
            // during the fit (the information matrix of alpha), where the full effects would
            // replace the T matrices under the running algorithm.
            allEffects = new ArrayList<RandomEffect>(mixed.randomPart.allEffects());
            // New lists are created, so effects added to or removed from the random part later do
            // not change this snapshot; the effect objects themselves are shared.
            effectVecs = new ArrayList<RandomEffectVec>(mixed.randomPart.randomEffects());
            // The effect classes are stored alongside the effects, in the same order.
            effectTypes = new ArrayList<Class<? extends RandomEffectVec>>();
            for (RandomEffectVec eff : effectVecs) {
                effectTypes.add(eff.getClass());
            }
            residual = mixed.residual().value();
            fit = mixed.fit();
            beta = mixed.beta().value();
            // T, T phi and full Z are taken at the current state of the random part; tphiBlock
            // indexes T phi by the order of effectVecs.
            t = mixed.randomPart.t().value();
            tphi = mixed.randomPart.tphi().value();
            zFull = mixed.randomPart.zfull();
            df = mixed.df();
            usesWeights = mixed.method().usesWeights();
            sigma2 = mixed.sigma2().value().doubleValue();
            // Error covariance is sigma2 times the identity of the response dimension; for
            // example, 3 units and sigma2 = 2 give diag(2, 2, 2).
            cov = DiagonalMatrix.create(new ConstantVec(mixed.fixedPart.y().actor().dim(), sigma2));
            name = new MutableName("Mixed Model");
            // Built from the model's description, so the model's method and algorithm must already
            // exist when the snapshot is taken.
            description = new HtmlCode().append(mixed.description());
            context = mixed.context;
            // The snapshot forms a single model group, returned by groupsCovering for any domain.
            group = new ModelGroup(this);
            // Whether the method met a singular matrix in its last solution, as for regressions.
            singular = mixed.method().singular();
            // Zero until the final task assigns a version from the shared counter.
            version = new AtomicInteger(0);
        }

        @Override
        public List<RandomEffect> allEffects() {
            return allEffects;
        }

        @Override
        public boolean compatibleWithDomains(DomainDefinition domains) {
            boolean domainCompatible = true;
            // An empty domain definition counts as compatible; otherwise every random effect must
            // accept the domains, and one refusal makes the result false.
            if (!domains.isEmpty()) {
                for (RandomEffectVec effect : effectVecs) {
                    domainCompatible &= effect.isCompatibleWith(domains.actor());
                }
            }
            return domainCompatible;
        }

        @Override
        public List<RandomEffectVec> randomEffects() {
            return effectVecs;
        }

        @Override
        public Vec residual() {
            return residual;
        }

        @Override
        public BlockMatrix t() {
            return t;
        }

        @Override
        public BlockMatrix tphi() {
            return tphi;
        }

        @Override
        public Matrix tphiBlock(RandomEffectVec effect, RandomEffectVec effect2) {
            // The block position is the effect's index in the stored list; an effect not in the
            // list yields -1.
            return tphi.block(effectVecs.indexOf(effect), effectVecs.indexOf(effect2));
        }

        @Override
        public Matrix zFull() {
            return zFull;
        }

        @Override
        public int df() {
            return df;
        }

        @Override
        public boolean methodUsesWeights() {
            return usesWeights;
        }

        @Override
        public Matrix xMatrix() {
            return fixedResults.xMatrix();
        }

        @Override
        public List<AuxiliaryVariable> xVariables() {
            return fixedResults.xVariables();
        }

        @Override
        public double fixedPartFitAt(Vec x) {
            return fixedResults.fixedPartFitAt(x);
        }

        @Override
        public DomainVecSums sampleXsums(DomainDefinition domains) {
            return fixedResults.sampleXsums(domains);
        }

        @Override
        public DomainVecSums populationXsums(DomainDefinition domains) {
            return fixedResults.populationXsums(domains);
        }

        @Override
        public ResponseIF y() {
            return fixedResults.y();
        }

        @Override
        public ModelContext context() {
            return context;
        }

        @Override
        public List<AuxiliaryVariable> potentialX() {
            return fixedResults.potentialX();
        }

        @Override
        public double sigma2() {
            return sigma2;
        }

        @Override
        public Matrix errorCov() {
            return cov;
        }

        @Override
        public HtmlCode description() {
            return description;
        }

        @Override
        public void setName(String name) {
            this.name.set(name);
        }

        @Override
        public Collection<ModelGroup> groupsCovering(DomainIF domain,
                DomainDefinition domains, HolderProxy<Boolean> extended) {
            // mixed model can safely calculate average composed as sum over
            // the field, therefore it can always return the domain here
            PreCondition.notNull("arg", domain, domains);
            // Domain and domains must be non-null, and so must the sample domains. Invalid
            // population domains are logged and stop processing with DontContinueException.
            // Otherwise extended is set to false and the single group is returned.
            PreCondition.notNull("domains", domains.sampleDomains());
            if (!domains.populationDomains().valid()) {
                ErrorLogger.log("Domains are not valid in population. " +
                        "Mixed model cannot be used. ");
                throw new DontContinueException();
            }
            extended.set(false);
            return Collections.singletonList(group);
        }

        @Override
        public Collection<ModelGroup> extendedGroupsCovering(DomainIF domain,
                DomainDefinition domains) {
            // TODO mixed group: To support extended groups, here I need an intersected group
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public MutableName name() {
            return name;
        }

        @Override
        public String nameString() {
            return name.toShortString();
        }

        @Override
        public Matrix zSumsInPopulation(SortedSet<DomainIF> domains) {
            List<RandomEffect> allEffects = allEffects();
            // largest domain index gives the number of rows
            int max = 0;
            for (DomainIF dom : domains) {
                max = Math.max(max, dom.index());
            }
            // Rows run from 0 to the largest domain index, and there is one column per effect, so
            // unused row indices stay all zero.
            double[][] zsums = new double[max + 1][allEffects.size()];

            // Associative array for getting main effect index for given domain
            Map<DomainIF, Integer> effectDomainIndex = new LinkedHashMap<DomainIF, Integer>();
            DatasetIF pop = context().population().actor();

            int dom_index = 0;
            // Maps each effect's population domain to a column; if two effects have equal domains,
            // the later put wins, and both write to that later column.
            for (RandomEffect effect : allEffects) {
                DomainIF effectDomain = effect.domain().forData(pop);
                effectDomainIndex.put(effectDomain, dom_index++);
            }
            for (DomainIF domain : domains) {
                for (RandomEffect effect : allEffects) {
                    DomainIF effectDomain = effect.domain().forData(pop);
                    Collection<Integer> intersection =
                            new ArrayList<Integer>(effectDomain.observations());
                    // Intersection of the effect domain's population units with the domain's
                    // units.
                    intersection.retainAll(domain.forData(pop).observations());
                    // A count is recorded only when the domain lies inside the effect domain, so
                    // it equals the domain's size. For example, domain index 2 with 5 units inside
                    // effect 0's domain of 40 units gives zsums[2][0] = 5.
                    if (domain.isSubsetOf(effectDomain)) {
                        zsums[domain.index()][effectDomainIndex.get(effectDomain)] = intersection.size();
                    }
                }
            }

            return Matrix.create(zsums);
        }
        
        @Override
        public Vec beta() {
            return beta;
        }

        @Override
        public boolean supportsExtendedResponse() {
            return false;
        }

        @Override
        public Vec fit() {
            return fit;
        }

        @Override
        public boolean singular() {
            return singular;
        }

        @Override
        public void became_obsolete() {
        }

        @Override
        public Vec weights() {
            return weights;
        }
        
        @Override
        public void setVersion(int version) {
            this.version.set(version);
        }

        @Override
        public int version() {
            return version.get();
        }
    }
}
