package talratia.mixed.effects;

import talratia.algorithms.EstimationAlgorithm;
import talratia.classification.ClassVariable;
import talratia.classification.Classifier;
import talratia.data.DatasetIF;
import talratia.domain.DomainIF;
import talratia.domain.DomainList;
import talratia.exception.DomException;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;
import talratia.mixed.MixedModel;
import talratia.mixed.Tmatrix;
import talratia.mixed.correlations.CorrelationMatrix;
import talratia.mixed.correlations.CorrelationModel;
import talratia.mixed.correlations.NoCorrelationModel;
import talratia.parameters.Parameter;
import talratia.parameters.ParameterVec;
import talratia.parameters.Phi;
import talratia.parameters.Residual;

import java.awt.Color;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

import matrix.BlockMatrix;
import matrix.ColumnIndicatorMatrix;
import matrix.SingularException;
import matrix.Vec;

import util.collections.IdKey;
import util.collections.Keyed;
import util.concurrent.Gate;
import util.concurrent.GuardedBy;
import util.contract.PostCondition;
import util.contract.PreCondition;
import util.exceptions.InternalException;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.GuiResources;
import util.gui.PanelIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.gui.gridbag.Rendering;
import util.html.HtmlCode;
import util.lists.Acceptable;
import util.lists.Finder;
import util.name.NameList;
import util.tests.TargetedCommand;
import util.tests.TargetedCommands;

/**
 * A vector of random effects.
 * <p>
 * Random intercepts for different field IDs or for different regions are
 * examples.
 */
public abstract class RandomEffectVec extends ParameterVec<RandomEffect> 
	implements Gui, Keyed<IdKey>, Serializable {

    /**
     * The classifier that determines the domains of existence of the random effects.
     */
    @GuardedBy("this")
    private Classifier classifier;
    
    /**
     * The variance of each random effect
     */
	private final Phi phi;

	/**
	 * The correlations between the random effects.
	 */
	@GuardedBy("this")
    private CorrelationModel<?> corrModel;

    /**
     * The domains that exist in the population for this effect.
     */
    @GuardedBy("this")
    private DomainList popDomains;
    
    /**
     * Domains corresponding to the classifier for the estimation data.
     */
    @GuardedBy("this")
	private DomainList sampleDomains;
    
    /**
     * The indicator matrix for all the domains in the population
     */
    @GuardedBy("this")
    private ColumnIndicatorMatrix zfull;

    /**
     * The indicator matrix for the domains in the estimation data.
     */
    @GuardedBy("this")
	private ColumnIndicatorMatrix zs;
    
    /**
     * The random effects model.
     */
    private final MixedModel model;
    
    /**
     * Parameters included in the estimation algorithm: the variance and the
     * correlation parameter, plus the correlation matrix for updates.
     */
    private final transient EstimationAlgorithm algorithm;

    /**
     * The data from which the effects are calculated. Can be either the data
     * used for model estimation or all the population data.
     */
    private final AtomicReference<WeakReference<DatasetIF>> currentData;

    /**
     * The GUI.
     */
    @GuardedBy("this")
    private transient GridBag grid;
    
    /**
     * Best predictions corresponding to each domain found in the estimation data. If the effects are calculated for the population data, the previously calculated effects will be stored in this object.
     */
    @GuardedBy("this")
    private Map<DomainIF, Double> estimatedFromSample;
    
    /**
     * Effects are being recreated.
     */
    private final transient Gate modifying;
    
    private final IdKey id;
    
	/**
	 * Selects the correlation model.
	 */
	private final transient CorrelationSelection correlationSelection;
	
	/**
	 * Commands specific to this random effect vector.
	 */
	private final TargetedCommands commands;

	/**
	 * True if all the data is used in the calculation of the best predictions.
	 */
	private final AtomicBoolean usingFullEffects = new AtomicBoolean(false);

	/**
	 * Starts with no effects, no classifier and no correlation model; corrModel stays null until a
	 * subclass constructor or setCorrelationModel assigns one, so initializeForAlgorithm,
	 * updateAlgorithm and description would fail before that. The current data begins as the
	 * sample data, held weakly, so data() returns null once that dataset has been collected.
	 */
	public RandomEffectVec(MixedModel model) {
		super("");
		this.id = IdKey.create();
		this.commands = new TargetedCommands();
		this.phi = new Phi(this);
		this.algorithm = new EstimationAlgorithm("Random Effects", 0, 1.0);
		this.model = model;
		this.currentData = new AtomicReference<WeakReference<DatasetIF>>();
		this.currentData.set(new WeakReference<DatasetIF>(model.sampleData()));
		this.estimatedFromSample = new HashMap<DomainIF, Double>();
		// The gate begins closed; the rebuild methods open it while effects are replaced, and get
		// and hasEmptyDomains wait for it to close before reading.
		this.modifying = Gate.createClosed();
		correlationSelection = new CorrelationSelection(this);
	}
	
	/**
	 * @param model
	 *            the mixed model
	 * @param domains
	 *            with multiple levels of classification, the top level should
	 *            vary more slowly over time than the next level (e.g., field
	 *            ID).
	 */
	public RandomEffectVec(MixedModel model, Classifier domains) {
		// setDomains must run before the loop because it builds sampleDomains, which gives one
		// effect per domain found in the sample.
		this(model);
		setDomains(domains);
		try {
			SortedSet<DomainIF> domainsInData = sampleDomains.domainsInData();
			for (DomainIF domain : domainsInData) {
				RandomEffect eff = new RandomEffect(domains, domain);
				this.add(eff);
			}
			this.corrModel = new NoCorrelationModel(this);
		} catch (RuntimeException exr) {
			throw exr;
		} catch (final Exception ex) {
			ErrorLogger.log("Random effects not defined", ex);
			throw new DontContinueException();
		}
	}

    /**
     * Requires a correlation model to be set, otherwise corrModel is null here.
     */
    public synchronized void initializeForAlgorithm() {
    	phi.initializeForAlgorithm();
    	corrModel.parameter().initializeForAlgorithm();
    }
	
	public CorrelationSelection correlationSelection() {
		return correlationSelection;
	}
	
	public synchronized Classifier classifier() {
		return classifier;
	}
	
	/**
	 * The sample is fetched before taking the lock. popDomains is always rebuilt from the
	 * population, and sampleDomains is derived from it, so the two lists share one classification.
	 */
	protected final void setDomains(Classifier classifier)  {
		DatasetIF sample = model.sampleData();
		synchronized(this) {
			this.classifier = classifier;
			popDomains = new DomainList(new ClassVariable(classifier, model.population().actor()));
			try {
				sampleDomains = popDomains.forData(sample);
			} catch (DomException ex) {
				ErrorLogger.log("Sample domains not created ", ex);
				throw new DontContinueException();
			}
		}
	}

	/**
	 * @return The names of the classifier variables.
	 */
	public List<String> effectClassifiers() {
		// Goes through classifier(), so the read happens under the lock.
		return new NameList<>(classifier().variables());
	}
	
	/**
	 * @param clf
	 * @return True if clf has the variables in the effect model.
	 */
	public boolean isCompatibleWith(Classifier clf) {
		// Compares by variable name only, and clf may carry extra variables: a classifier on
		// (region, farm) is compatible with an effect on (farm).
		List<String> clfNames = new NameList<>(clf.variables());
		return clfNames.containsAll(effectClassifiers());
	}
	
	public MixedModel model() {
		return model;
	}
	
	/**
	 * @return The name of the classifier.
	 */
	public synchronized String classifierName() {
		return classifier.nameString();
	}
	
	public HtmlCode description() {
		HtmlCode code = new HtmlCode();
		code.text(nameString());
		code.text(" (");
		synchronized (this) {
			code.text(classifier.nameString());
		}
		code.text("): ");
		// corrModel() takes the lock itself, so this call is outside the block above.
		code.append(corrModel().description());
		return code;
	}
	
    @Override
	public IdKey key() {
		return id;
	}

    @Override
    public synchronized GridBag gui() {
    	if (grid == null) {
    		grid = new GridFactory(new GuiBuilder()).create();
    	}
    	
    	return grid;
    }

    private class GuiBuilder implements GridBuilder {

		@Override
		public void build(GridBag grid) {
	    	GridBag innerGrid = new GridBag();
	    	innerGrid.add(phi.gui(), 0 ,1);
	    	innerGrid.addNextRow(correlationSelection.gui(), 0);
	    	
	    	Border border = BorderFactory.createEtchedBorder();
	    	Border finalBorder = BorderFactory.createTitledBorder(border, nameString(), 0, 0,
	    			GuiResources.font().smallTitle(),
	    		       Color.black);
	    	
	    	PanelIF panel = grid.create(PanelIF.class);
	    	panel.setBorder(finalBorder);
	    	innerGrid.pack();
	    	panel.add(innerGrid.container());
	    	grid.add(panel, "panel", new Rendering(0,0).setSize(3, 2));
		}
    }

	/**
	 * @return The label that appears above the column with the standard errors.
	 */
	public HtmlCode std() {
		return new HtmlCode().text("Std. Error");
	}
	
    public abstract boolean valid();
    
	public abstract List<CorrelationModel> potentialCorrelations();
	
	public abstract CorrelationModel defaultCorrelationModel();

	public synchronized CorrelationMatrix correlationMatrix() {
		return corrModel.matrix();
	}
	
    /**
     * The algorithm is cleared and refilled on every call, so parameters never build up over
     * repeated calls. A fixed parameter has its change ignored but is still added. The correlation
     * model is rebuilt for the current effects first, so the parameter and matrix registered here
     * belong to the current components.
     */
    protected void updateAlgorithm() {
    	this.algorithm.clear();
    	if (phi.isFixed()) {
    		phi.change().ignore();
    	}
    	algorithm.add(phi);
    	synchronized(this) {
        	corrModel = corrModel.forEffects(this);
        	if (corrModel.parameter().isFixed()) {
        		corrModel.parameter().change().ignore();
        	}
        	algorithm.add(corrModel.parameter());
        	// Create requirements for the matrix update
        	if (corrModel.matrix() != null) {
        		algorithm.addForUpdates(corrModel.matrix());
        	}
    	}
    }

    public synchronized void setCorrelationModel(CorrelationModel correlationModel) {
		this.corrModel = correlationModel;
	}

	public void useDefaultCorrelations() {
		setCorrelationModel(defaultCorrelationModel());
	}

	public Phi phi() {
		return phi;	}

	/**
	 * Can return null after the referenced dataset has been garbage collected.
	 */
	protected DatasetIF data() {
		return currentData.get().get();
	}

	/**
	 * Save the best predictor estimates calculated from the sample data, for
	 * later use in predicting values off the sample.
	 */
	public synchronized void storeSampleEstimates() {
		for (RandomEffect effect : components()) {
			this.estimatedFromSample.put(effect.domain(), effect.value());
		}
	}

	/**
	 * Recreate new random effects objects that includes all the data in the data set.
	 * Possibly time consuming; use with caution.
	 * 
	 * Estimates stored from the sample data are transferred to the new
	 * effects of the same domain.
	 * 
	 * In general, this method should be run in the background. During model
	 * estimation, it is better to work only with the sample data for efficiency
	 * reasons.
	 */
	public void useFullEffects() {
		this.usingFullEffects.set(true);
		clear();
		modifying.open();
		this.currentData.set(new WeakReference<DatasetIF>(model.population().actor()));
		synchronized(this) {
			// classifier() takes the lock again; this is allowed because Java monitors are
			// reentrant, as is the nested block below.
			this.popDomains = new DomainList(new ClassVariable(classifier(), currentData.get().get()));
			for (DomainIF domain : popDomains.domainsInData()) {
				RandomEffect eff = new RandomEffect(popDomains.classification(),  domain);
				// Change notices are ignored so that seeding many effects does not fire an update
				// for each one.
				eff.change().ignore();
				synchronized (this) {
					if (estimatedFromSample.keySet().contains(domain)) {
						eff.set(estimatedFromSample.get(domain));
					}
				}
				add(eff);
			}				
		}
        synchronized(this) {
        	corrModel = corrModel.forEffects(this);
        }
    	updateAlgorithm();
		modifying.close();
	}

	/**
	 * @return True if the full effects are in use.
	 */
	public boolean usingFullEffects() {
		return usingFullEffects.get();
	}

	/**
	 * A new effect is created for each domain in the population and for each
	 * domain of the current effects. Estimates stored from the sample data are
	 * transferred to the new effects.
	 * <p>
	 * The CorrelationModel is re-created as well, because otherwise the old one
	 * keeps a reference to the old effects version.
	 * <p>
	 * This is potentially slow, and should happen in the background.
	 */
	public void recreateForPopulation() {
		currentData.set(new WeakReference<DatasetIF>(model.population().actor()));
		
		// Map the domains of the current effects to the new data
		Set<DomainIF> currentDomains = new LinkedHashSet<DomainIF>();
		for(RandomEffect effect : this.components()) {
			currentDomains.add(effect.domain().forData(currentData.get().get()));
		}
		
		Classifier newClasses = this.classifier().forData(currentData.get().get());
		modifying.open();
		try {
		synchronized (this) {
			// Names of population domains.
			this.popDomains = new DomainList(new ClassVariable(newClasses, currentData.get().get()));
			
			// Create effects that exist in the population, using the new classifier.
			Set<DomainIF> domains = popDomains.domainsInData();
			// Depends on domainsInData returning a set that may be changed; duplicate domains
			// collapse into one.
			domains.addAll(currentDomains);
			clear();
			for (DomainIF domain : domains ) {
				RandomEffect eff = new RandomEffect(popDomains.classification(),  domain);
				eff.change().ignore();
				add(eff);
				// Effects of domains with no stored sample estimate keep their initial value.
				if (estimatedFromSample.containsKey(eff.domain())) {
					eff.set(estimatedFromSample.get(eff.domain()));
				}
			}				
		}
		
        synchronized(this) {
        	this.corrModel = corrModel.forEffects(this);
        	// The matrix is inverted only as a check and the result is discarded; a singular
        	// matrix becomes an InternalException.
        	this.corrModel.matrix().update();
    		try {
    			corrModel.matrix().value().inv();
    		} catch (SingularException ex) {
    			throw new InternalException("Singular correlation matrix");
    		}        	
			// zfull is rebuilt for the new domains, but zs is left as it was.
			this.zfull = createZ();
        }
		} finally {
			modifying.close();
		}
	}

	/**
	 * @return True if the classifier does not cover the population data.
	 */
	public boolean hasEmptyDomains() {
		// Waits for any rebuild to finish, so the classifier is not read in the middle of one.
		modifying.waitToClose();
		synchronized (this) {
			return !classifier.forData(model.population().actor()).covers();
		}
	}

	/**
	 * Restricts the domains to those of the sample.
	 */
	public void useSampleEffects() {
		this.usingFullEffects.set(false);
		// The effects are removed before the gate opens in createEffects, so readers may see an
		// empty vector in between.
		clear();
		currentData.set(new WeakReference<DatasetIF>(model().sampleData()));
		createEffects();
		synchronized(this) {
			this.corrModel = corrModel.forEffects(this);
		}
    	updateAlgorithm();
	}
	
	protected void createEffects() {
		modifying.open();
		// Repopulate
		synchronized(this) {
			for (DomainIF domain : sampleDomains.domainsInData()) {
				RandomEffect eff = new RandomEffect(sampleDomains.classification(), domain);
				eff.change().ignore();
				add(eff);
			}
			
		}
		modifying.close();
	}
	
	/**
	 * The algorithm is rebuilt on every call, so each call reflects the current effects and
	 * correlation model.
	 */
	public EstimationAlgorithm algorithm() {
		updateAlgorithm();
		return algorithm;
	}

	/**
	 * Creates the indicator matrix for all the domains of the full population.
	 */
	protected synchronized ColumnIndicatorMatrix createZ() {
		// Column count is the highest population index plus one, so an index gap still gets a
		// column. For example, indices {0, 3, 5} give 6 columns. Rows come from the sample
		// indices.
		int noOfDomains = (int) popDomains.indices().max() + 1;
		ColumnIndicatorMatrix full = new ColumnIndicatorMatrix(
				sampleDomains.indices().data(),
				noOfDomains);

        PostCondition.checkR(full.cols() > 0, "no columns in Z (full)");
		return full;
	}
	
	public synchronized ColumnIndicatorMatrix fullZ() {
		if (zfull == null) {
			zfull = createZ();
		}
		return zfull;
	}

	/**
	 * Creates the indicator matrix for just those domains that appear in the estimation data.
	 */
	protected ColumnIndicatorMatrix createZs() {
        // Zero columns belong to population domains with no sample rows; removing them leaves one
        // column per sampled domain.
        ColumnIndicatorMatrix zs = fullZ().removeZeroColumns();
        PostCondition.checkR(zs.cols() > 0, "no columns in Z");
		return zs;
	}

	public synchronized ColumnIndicatorMatrix zs() {
		if (zs == null) {
			zs = createZs();
		}
		return zs;
	}
	
	public synchronized CorrelationModel corrModel() {
		return corrModel;
	}

	public List<? extends Parameter> parameters() {
		List<Parameter> parameters= new ArrayList<Parameter>();
		parameters.add(phi);
		synchronized(this) {
			parameters.add((Parameter) corrModel.parameter());
		}
		return parameters;
	}
	
    /**
     * @param domain
     * @return The effect that corresponds to the domain.
     */
    public RandomEffect get(final DomainIF domain) {
		modifying.waitToClose();
		Acceptable<RandomEffect> condition
		= new Acceptable<RandomEffect>() {
			public boolean accept(RandomEffect effect) {
				// Matches by reference identity, not equals, so the domain passed in must be the
				// same instance held by the effect.
				return effect.domain() == domain;
			}};
		return new Finder<RandomEffect>(components()).find(condition);
    }

	@Override
    public Vec calculate() {
    	final Residual e = model.fixedPart().residual();
    	final Tmatrix tmat = model.randomPart().t();
    	PreCondition.notNull("arg", e, tmat);
    	Vec Ze;
    	// With weights, Ze is Zᵀ(w·e), where w weights each element of e; otherwise it is Zᵀe.
    	if (model.method().usesWeights()) {
        	final Vec w = model.method().weights();
    		Ze = tmat.z().t().prod(e.value().weightedBy(w)).col(0);
    	} else {
    		Ze = tmat.z().t().prod(e.value()).col(0);
    	}
 		int index = model.indexOfEffect(this);
		BlockMatrix t = tmat.value();
		// The T matrix is computed on first use if it has no value yet.
		if (t == null) {
			tmat.update();
			t = tmat.value();
		}
		// Takes the row of blocks for this vector's position among the model's random effects, so
		// index must match the block layout of T.
		BlockMatrix ti = t.rowOfBlocks(index);
    	return ti.prod(Ze).col(0);
    }
    
    /**
     * For selecting a certain random effects vector.
     * @param var The name of the classifier.
     * @return A condition that accepts vectors whose classifier has this name.
     */
    public static Acceptable<RandomEffectVec> idEquals(final String var) {
    	Acceptable<RandomEffectVec> condition = new Acceptable<RandomEffectVec>() {
    		public boolean accept(RandomEffectVec effect) {
    			// Fails with a NullPointerException on a vector whose classifier has not been set.
    			return var.equals(effect.classifier().nameString());
		}};
		return condition;
    }

	public abstract String subscript();
	
	public void setSelectedParameters() {
	}

	public Gate modifying() {
		return modifying;
	}

	public void initGui() {
		this.correlationSelection.initGui();
	}
	
	public void add(TargetedCommand command) {
		commands.add(command);
	}

	public TargetedCommands commands() {
		return commands;
	}

}
