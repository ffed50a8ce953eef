package talratia.estimation;

import components.buttons.EditableBoolean;

import talratia.classes.ValidClass;
import talratia.data.DataPage;
import talratia.data.DatasetIF;
import talratia.data.role.PopulationIF;
import talratia.data.role.SampleIF;
import talratia.design.Berger;
import talratia.design.SamplingDesign;
import talratia.design.WeightedSum;
import talratia.domain.Domain;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainIF;
import talratia.domain.DomainList;
import talratia.domain.DomainVec;
import talratia.domain.Subset;
import talratia.domain.WholeSet;
import talratia.exception.DomException;
import talratia.exception.ErrorLogger;
import talratia.mixed.MixedModelResultsIF;
import talratia.models.ModelContext;
import talratia.models.ModelProxyIF;
import talratia.models.ModelResultsIF;
import talratia.regression.modelgroups.LinearRegressionGroup;
import talratia.regression.modelgroups.ModelGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import matrix.DiagonalMatrix;
import matrix.IVec;
import matrix.Matrix;
import matrix.SingularException;
import matrix.Vec;
import matrix.VecProd;

import util.concurrent.GuardedBy;
import util.concurrent.SmallGuiTask;
import util.contract.PreCondition;
import util.exceptions.Cause;
import util.exceptions.Hint;
import util.gui.CheckBoxIF;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.gui.gridbag.Rendering;
import util.html.HtmlCode;
import util.patterns.HolderProxy;

/**
 * GREG, Generalized Regression estimator. Estimates the domain sum using the model overall,
 * and corrects the result by the residuals seen in the sample. Works with OLS or WLS fitted
 * models, and with mixed models (MGREG).
 */
public class GREG extends DomainEstimator implements DesignBased, Gui
{
	/**
	 * Name of the fit sum components.
	 */
	public static final String FITSUMS = "fitSums";

	/**
	 * Name of the residual components.
	 */
	public static final String RESSUMS = "residualSums";

	/**
	 * The settings grid, created on first call of gui().
	 */
	private GridBag grid;

	/**
	 * Should the correction term be multiplied by the ratio of known and estimated domain size?
	 */
	private final AtomicReference<EditableBoolean> useNCorrection;

	/**
	 * Should the variance be estimated over the domain or over the whole sample?
	 */
	private final AtomicReference<EditableBoolean> varianceOverDomain;

	/**
	 * Should the variance be calculated using extended residuals?
	 */
	private final AtomicReference<EditableBoolean> useExtendedResiduals;

	/**
	 * Should the design estimator be calculated using extended domain responses?
	 */
	private final AtomicReference<EditableBoolean> useExtendedResponse;

	/**
	 * Should Hajek's variance estimator be used?
	 */
	private final AtomicReference<EditableBoolean> useBerger;

	/**
	 * Was the Hajek correction used when the estimate variance was calculated?
	 */
	private final AtomicBoolean usedBerger;

	/**
	 * Was the varianceOverDomain setting used to calculate the variance?
	 */
	private final AtomicBoolean usedVarianceOverDomain;

	/**
	 * Was the extended domain response used in calculating the estimate?
	 */
	private final AtomicBoolean usedExtended;

	/**
	 * Was the extended residual term used in calculating the estimate variance?
	 */
	private final AtomicBoolean usedExtendedResiduals;

	/**
	 * Were the known domain sizes used in calculating the estimate?
	 */
	private final AtomicBoolean usedNCorrection;

	/**
	 * Have estimate values been calculated?
	 */
	private final AtomicBoolean calculated;

	/**
	 * Have varinace values been calculated?
	 */
	private final AtomicBoolean calculatedVariance;

	/**
	 * List of domains in which extended used.
	 */
	@GuardedBy("this")
	private final List<String> extendedUsed;

	/**
	 * The sampling design.
	 */
	private final SamplingDesign design;

	/**
	 * Has the warning about singular matrices already been logged?
	 */
	private final AtomicBoolean singularGObserved = new AtomicBoolean(false);

	/**
	 * List of model groups used in each domain, filled by the value method.
	 */
	@GuardedBy("this")
	private final Map<DomainIF, Collection<ModelGroup>> useGroupList;

	/**
	 * List of true/false values, stating if extended domain response is used in each domain.
	 * See useGroups(DomainIF) and useGroupList. Must be initialized if useGroupList is used.
	 */
	@GuardedBy("this")
	private final Map<DomainIF, Boolean> useExtendedList;

	/**
	 * The sample weights as a Vec.
	 */
	private final Vec w;

	/**
	 * Creates a new GREG estimator.
	 *
	 * @param domains          the domain definition.
	 * @param proxy            the model.
	 */
	public GREG(final DomainDefinition domains, final ModelProxyIF<? extends ModelResultsIF> proxy)
	{
		super(domains, proxy);
		this.calculated = new AtomicBoolean(false);
		this.calculatedVariance = new AtomicBoolean(false);
		this.extendedUsed = new ArrayList<>();
		final ModelContext context = model().context();
		this.design = DataPage.get().design()
				.forData(context.population(), context.sample(), context.weights());
		useGroupList = new HashMap<>();
		useExtendedList = new HashMap<>();
		useNCorrection = new AtomicReference<>();
		varianceOverDomain = new AtomicReference<>();
		useExtendedResponse = new AtomicReference<>();
		useExtendedResiduals = new AtomicReference<>();
		useBerger = new AtomicReference<>();
		useExtendedResponse.set(
				new EditableBoolean("Use Extended Domain Responses", false,
						"Fit models to responses that are zero outside each domain"));
		useExtendedResiduals.set(new EditableBoolean("Use Extended Residuals", false,
				"In residuals, original response is " + "replaced by extended response"));
		varianceOverDomain.set(new EditableBoolean("Variance Over Domain Only",
				this.apply_direct() || this.model() instanceof LinearRegressionGroup,
				"Variance is estimated by a sum over each domain, not over the whole sample"));
		useBerger.set(new EditableBoolean("Hajek's variance estimator", design instanceof Berger,
				"Variance is estimated by Hajek's variance estimator"));
		final HtmlCode index = new HtmlCode().text("k").in("s");
		final HtmlCode element = new HtmlCode().text("a").sub("k");
		useNCorrection.set(new EditableBoolean("Use Known Domain Sizes", false,
				new HtmlCode().text("Multiply residual term by ").text("N").sub("d")
						.text(" / ").sum(index, element).text(".").toString()));
		usedBerger = new AtomicBoolean(design instanceof Berger);
		usedVarianceOverDomain = new AtomicBoolean(false);
		usedExtended = new AtomicBoolean(false);
		usedExtendedResiduals = new AtomicBoolean(false);
		usedNCorrection = new AtomicBoolean(false);
		w = model().context().sample().weight().asVec();
	}

	@Override
	public synchronized GridBag gui()
	{
		if (grid == null)
		{
			grid = new GridFactory(new GuiBuilder()).create();
		}
		return grid;
	}

	/**
	 * Returns the input vector g_res, or its sub-vector for the sample units in the domain if
	 * the model is direct and variance is estimated over the domain only.
	 * @param gres sample g-weighted residuals.
	 * @param domain Variance domain.
	 * @return Vec original or restricted g-weighted residual vector.
	 */
	private Vec ge(final Vec gres, final DomainIF domain)
	{
		final Vec gres2;
		// Restricting to the domain's sample units applies only to direct models with variance
		// over the domain, the same condition used in subSample() and stdDesign().
		if (apply_direct() && varianceOverDomain.get().value())
		{
			gres2 = gres.sub(
					domain.forData(model().context().sample().actor()).observations());
		}
		else
		{
			gres2 = gres;
		}
		// A NaN here means singular g-weights reached the variance sum.
		for (final Number g : gres2)
		{
			if (Double.isNaN(g.doubleValue()))
			{
				throw new RuntimeException("Nan G in domain " + domain);
			}
		}
		return gres2;
	}

	/**
	 * Creates the g-weighted sample residuals.
	 *
	 * @param domain       the domain in which residual is calculated.
	 * @param mixed        should mixed model residuals be used?
	 * @return             g-adjusted regression residuals vector.
	 * @throws DomException if something goes wrong.
	 */
	private Vec gres(final DomainIF domain, final boolean mixed) throws DomException
	{
		final Vec res = residual(domain);
		return new VecProd(res, g(domain, mixed));
	}

	/**
	 * Creates the random design object to be used in standard error calculation.
	 *
	 * @return standard design object
	 * @param domain Domain in which std is estimated.
	 * @param subSample Sample or subsample for which std design is created.
	 */
	private SamplingDesign stdDesign(final DomainIF domain,
			final SampleIF subSample)
	{
		final ModelContext context = model().context();
		final SamplingDesign stdDesign;
		// Hajek's estimator rebuilds a Berger design on the full sample and population, reusing
		// the original stratum variable.
		if (useBerger.get().value())
		{
			stdDesign = new Berger(context.sample().actor(),
					context.population().actor(), context.sample().weight(),
					design.strata().stratumVariable());
		}
		else
		{
			stdDesign = design;
		}
		if (apply_direct() && varianceOverDomain.get().value())
		{
			final DatasetIF population = context.population().actor();
			final PopulationIF subPopulation = context.population()
					.subset(domain.forData(population).observations());
			// The subdesign keeps the original strata but covers only the domain's population and
			// subsample.
			return stdDesign.forDataWithOldStrata(subPopulation.actor(),
					subSample.actor(), subSample.weight());
		}
		else
		{
			return stdDesign;
		}
	}

	/**
	 * Creates a sample or subsample to be used in standard error calculation.
	 *
	 * @param domain Domain in which std is estimated.
	 * @return Sample or subsample
	 */
	private SampleIF subSample(final DomainIF domain)
	{
		final SampleIF subSample;
		final ModelContext context = model().context();
		if (apply_direct() && varianceOverDomain.get().value())
		{
			final DatasetIF population = context.population().actor();
			final PopulationIF subPopulation = context.population()
					.subset(domain.forData(population).observations());
			subSample = context.sample().subset(
					domain.forData(context.sample().actor()).observations(), subPopulation);
			// This records for additionalDescription() that a domain-restricted sample was used.
			this.usedVarianceOverDomain.set(true);
		}
		else
		{
			subSample = context.sample();
		}
		return subSample;
	}

	/**
	 * This is the Gui contents for the gui method.
	 */
	private class GuiBuilder implements GridBuilder
	{
		@Override
		public void build(final GridBag grid)
		{
			// The extended-response option is shown only for non-mixed models, and is enabled only
			// if the model supports it.
			if (!(GREG.this.model() instanceof MixedModelResultsIF))
			{
				GREG.this.useExtendedResponse.get().setEnabled(GREG.this.model().supportsExtendedResponse());
				grid.addNextRow(GREG.this.useExtendedResponse.get().gui(), 0);
			}
			grid.addNextRow(GREG.this.useExtendedResiduals.get().gui(), 0);
			CheckBoxIF box;
			box = GREG.this.useNCorrection.get().gui().get(CheckBoxIF.class);
			GREG.this.useNCorrection.get().gui().render(box, new Rendering(0, 0).setAnchor("WEST"));
			grid.addNextRow(GREG.this.useNCorrection.get().gui(), 0);

			box = GREG.this.varianceOverDomain.get().gui().get(CheckBoxIF.class);
			GREG.this.varianceOverDomain.get().gui().render(box, new Rendering(0, 0).setAnchor("WEST"));
			grid.addNextRow(GREG.this.varianceOverDomain.get().gui(), 0);
		}
	}

	@Override
	public boolean requiresModel()
	{
		return true;
	}

	@Override
	protected synchronized void initCalculations()
	{
		usedNCorrection.set(false);
		usedBerger.set(design instanceof Berger);
		this.usedVarianceOverDomain.set(false);
		this.usedExtended.set(false);
		this.usedExtendedResiduals.set(false);
	}

	/**
	 * Sets the extended domain used setting.
	 * 
	 * @param extended should extended domain responses be used?
	 */
	public void setExtended(final boolean extended)
	{
		// The setting changes on a GUI task because it is bound to a displayed checkbox.
		new SmallGuiTask()
		{
			@Override
			public void run()
			{
				useExtendedResponse.get().set(extended);
			}
		};
	}

	/**
	 * Sets up alternative variance estimation method.
	 * 
	 * @param overDomain should variance be estimated over each domain only?
	 */
	public void setVarianceOverDomain(final boolean overDomain)
	{
		varianceOverDomain.get().set(overDomain);
	}

	@Override
	public double value(final DomainIF domain)
	{
		PreCondition.notNull("domain", domain);
		double value = 0;
		final HolderProxy<Boolean> extended = new HolderProxy<>(false, Boolean.class);
		// useGroups_initialized must run for a domain before g(), residual() or std() use it,
		// because those read useGroupList and return null for a domain never valued.
		for (ModelGroup group : useGroups_initialized(domain, extended))
		{
			DomainIF useDomain = domain;
			if (extended.get())
			{
				// Extended groups are fitted to a response that is zero outside the domain, so
				// their sums are taken over the whole set instead of the domain.
				useDomain = new Domain("all", new ValidClass());
			}
			final double fitsum = group.populationFitSum(useDomain);
			value += fitsum;
			final double ressum = group.weightedResidualSum(w, useDomain);
			// The residual term is scaled by N_d/NHat_d when the known-size correction applies,
			// and by 1 otherwise.
			value += nCorrection(domain, group) * ressum;
		}
		if (extended.get())
		{
			synchronized (this)
			{
				extendedUsed.add(domain.classDef().label());
			}
		}
		return value;
	}

	@Override
	protected void valuesHaveBeenCalculated()
	{
		super.valuesHaveBeenCalculated();
	}

	/**
	 * Returns the list of model groups used in the domain.
	 * @param domain Domain in which used list is returned.
	 * @return collection of model groups.
	 */
	private Collection<ModelGroup> useGroups(final DomainIF domain)
	{
		return useGroups(domain, new HolderProxy<Boolean>(false, Boolean.class));
	}

	/**
	 * Returns the list of model groups, and alters the proxy holder to state, if extended response is used.
	 * @param domain Domain in which used list is returned.
	 * @param extended Used to return extended response use status to caller.
	 * @return collection of model groups.
	 */
	synchronized private Collection<ModelGroup> useGroups(final DomainIF domain,
			final HolderProxy<Boolean> extended)
	{
		// Both maps are filled together by useGroups_initialized, so a domain is present in either
		// both or neither.
		extended.set(useExtendedList.get(domain));
		return useGroupList.get(domain);
	}

	/**
	 * Returns the list of model groups and alters the proxy holder to state, if extended response is
	 * used.
	 * @param domain Domain in which used list is returned.
	 * @param extended Used to return extended response use status to caller.
	 * @return collection of model groups.
	 */
	private Collection<ModelGroup> useGroups_initialized(final DomainIF domain,
			final HolderProxy<Boolean> extended)
	{
		final Collection<ModelGroup> useGroups = new ArrayList<>();
		if (useExtendedResponse.get().value())
		{
			useGroups.addAll(
					model().extendedGroupsCovering(domain, this.domainVariable()));
			usedExtended.set(true);
			extended.set(true);
		}
		else
		{
			useGroups.addAll(
					model().groupsCovering(domain, this.domainVariable(), extended));
			usedExtended.set(false);
			extended.set(false);
		}

		// The maps are shared between threads valuing different domains, so they are written under
		// the instance lock.
		synchronized (this)
		{
			useGroupList.put(domain, useGroups);
			useExtendedList.put(domain, extended.get());
		}
		return useGroups;
	}

	/**
	 * Calculates the N correction factor N_dj/NCap_dj.
	 *
	 * @param domain Domain
	 * @param group ModelGroup
	 * @return N Correction factor.
	 */
	private double nCorrection(final DomainIF domain, final ModelGroup group)
	{
		final double ncorr;
		// The correction is skipped when the domain cannot be classified on the population data,
		// or when y is already extended. For example, N=500 with a weight sum of 400 gives a
		// factor of 1.25.
		if (useNCorrection.get().value()
				&& domain.classifier().isValidForData(
						group.model().context().population().actor())
				&& !group.model().y().isExtended())
		{
			final double n = group.populationSize(domain);
			final double nhat = group.sizeEstimate(domain);
			// A zero size estimate yields an infinite or NaN factor; nothing here guards against
			// it.
			ncorr = n / nhat;
			usedNCorrection.set(true);
		}
		else
		{
			ncorr = 1;
		}
		this.calculated.set(true);
		return ncorr;

	}

	@Override
	public HtmlCode baseName()
	{
		final String name;
		if (this.mixed())
		{
			name = "MGREG" + (model().methodUsesWeights() ? "W" : "");
		}
		else
		{
			name = model().methodUsesWeights()?"GREG":"GREG-OLS";
		}
		return new HtmlCode().text(name);
	}

	/**
	 * Calculates the g weights of a model group for a domain.
	 *
	 * @param group linear regression model.
	 * @param domain domain
	 * @param singularity set to true if a singular matrix is detected
	 * @param mixed if true, the mixed model version of the value is used
	 * @return g weight vector, filled with NaN if a matrix was singular
	 * @throws DomException if the calculation fails.
	 */

	public Vec g(final ModelGroup group, final DomainIF domain,
			final HolderProxy<Boolean> singularity, final boolean mixed) throws DomException
	{
		final ModelResultsIF groupModel = group.model();
		final Matrix x = groupModel.xMatrix();

		// Model-estimated weights Delta*VCovI
		final Vec modelW = groupModel.weights();
		PreCondition.notNull("arg", modelW, groupModel.residual());
		Matrix wmat = null;
		boolean singular;
		try
		{
			// W = diag(model weights) times the inverse error covariance. An inversion failure
			// here also skips the X'WX step.
			wmat = DiagonalMatrix.create(modelW)
					.prod(groupModel.errorCov().inv());
			singular = false;
		}
		catch (final SingularException ex)
		{
			singular = true;
		}
		Matrix iXXW = null;
		if (!singular)
		{
			// Xtranspose * W * X
			try
			{

				final Matrix xxw = x.t().prod(wmat).prod(x);
				iXXW = xxw.inv();
			}
			catch (final SingularException ex)
			{
				singular = true;
			}
		}
		final Vec gVec;
		if (singular)
		{
			// When any matrix is singular the whole group gets NaN g-weights, and the caller is
			// told through singularity. ge() later turns a NaN into a RuntimeException.
			final double[] g = new double[x.rows()];
			Arrays.fill(g, Double.NaN);
			gVec = Vec.create(g);
			singularity.set(true);
		}
		else
		{
			final double ncorr = nCorrection(domain, group);
			// Vectors tx and thatX contain value of the X-variables in the (sub)population
			// and the sample.
			final Vec tx = group.populationXSums(domain);
			final Vec tHatx = group.weightedXSampleSums(w, domain);

			// nCorrection is called again here and returns the same value as ncorr, since it reads
			// the same settings.
			final Vec t = tx.minus(tHatx.prod(nCorrection(domain, group)));
			final double s2 = groupModel.sigma2();
			final double[] g = new double[x.rows()];
			final DatasetIF sample = groupModel.context().sample().actor();
			// With an extended response every sample unit counts, so the indicator covers the
			// whole sample instead of the domain.
			final Subset subset = groupModel.y().isExtended() ? new WholeSet(sample)
					: domain.forData(sample);
			final IVec indicator = subset.indicator();
			for (int k = 0; k < x.rows(); k++)
			{
				// Calculates g_k = tX' * XTXW^-1 * X_k/s2,
				double gdom = t.t().prod(iXXW).prod(x.row(k).t()).toDouble() / s2;
				// The ncorr term is added for units in the domain, or for all units if y is extended.
				gdom += indicator.elem(k)* ncorr;
				g[k] = gdom;
			}
			gVec = Vec.create(g);
		}
		return gVec;
	}

	/**
	 * Calculates the g weights for a domain. Results in a vector corresponding to the entire sample.
	 *
	 * @param domain domain
	 * @param mixed If true, the mixed model version of the value is used.
	 * @return g weight vector
	 * @throws DomException if the calculation fails.
	 */
	public Vec g(final DomainIF domain, final boolean mixed) throws DomException
	{
		final double[] g = new double[model().context().sample().actor().dim()];
		final HolderProxy<Boolean> singular = new HolderProxy<>(false, Boolean.class);
		for (ModelGroup group : useGroups(domain))
		{
			Vec groupG = g(group, domain, singular, mixed);
			PreCondition.checkR(groupG.dim() == group.sample().actor().dim(), "Dimension");
			group.insertToSampleArray(g, groupG);
		}
		if (singular.get() && !singularGObserved.get())
		{
			ErrorLogger.log(new DomException(
					"Domain " + domain.nameString() + ": Singular Matrix in g-weights",
					new Cause("X variables are probably linearly dependent"),
					new Hint("Remove some of the x variables")));
			singularGObserved.set(true);
		}
		return Vec.create(g);
	}

	/**
	 * Calculates the residual vector of the model groups used in the domain. Results in a
	 * vector corresponding to the entire sample.
	 *
	 * @param domain domain
	 * @return residual vector
	 * @throws DomException if the calculation fails.
	 */
	public Vec residual(final DomainIF domain) throws DomException
	{
		final double[] e = new double[model().context().sample().actor().dim()];
		for (ModelGroup group : useGroups(domain))
		{
			Vec groupE;
			if (this.useExtendedResiduals.get().value())
			{
				final Vec fitE = group.model().fit();
				final Vec y = group.model().y().asVec();
				final Vec indicator = domain.indicator(group.sample().actor()).toVec();
				groupE = y.weightedBy(indicator).minus(fitE);
				usedExtendedResiduals.set(true);
			}
			else
			{
				groupE = group.model().residual();
			}
			group.insertToSampleArray(e, groupE);
		}
		return Vec.create(e);
	}

	/**
	 * Calculates the approximate standard error of the estimate. Uses the standard formula for error
	 * involving the linearized statistic for the GREG method.
	 *
	 * @return a DomainVec containing the standard errors for all domains.
	 * @throws DomException in case of mistakes
	 */
	public DomainVec<Double> std() throws DomException
	{
		// The usage flags are reset before the loop so that the description reflects only this
		// run.
		this.usedBerger.set(false);
		this.calculatedVariance.set(true);
		final DomainVec<Double> std = new DomainVec<>(
				new HtmlCode().text("Std. Error of  " + nameCode()));
		final SortedSet<DomainIF> popDomains = domainVariable().populationDomains()
				.domainsInData();
		// The singular-matrix warning is logged at most once for each std() run.
		singularGObserved.set(false);
		for (DomainIF domain : popDomains)
		{
			std.put(domain, std(domain));
		}
		return std;

	}

	/**
	 * Returns the standard error of the estimate in a single domain.
	 *
	 * @param domain Domain for which the estimate standard error is calculated.
	 * @return Standard error
	 * @throws DomException If calculation fails.
	 */
	public double std(final DomainIF domain)
			throws DomException
	{
		final boolean mixed = MixedModelResultsIF.class.isInstance(this.model());
		// The g-weighted residuals cover the entire sample; ge() may then cut them down to the
		// domain.
		final Vec gres = gres(domain, mixed);
		if (useBerger.get().value())
		{
			usedBerger.set(true);
		}
		final SampleIF subSample = subSample(domain);
		final SamplingDesign stdDesign = stdDesign(domain, subSample);
		final Vec ge = ge(gres, domain);
		// Without the over-domain option, the variance sum covers only sample units of the groups
		// used in this domain.
		final List<Integer> inGroups = new ArrayList<>();
		for (ModelGroup group : useGroups(domain))
		{
			inGroups.addAll(group.originalSampleObservations());
		}
		final WeightedSum sum = new WeightedSum()
		{
			/*
			 * Terms are the g-weighted residuals. The sum runs over the domain's units in the
			 * (sub)sample if variance is estimated over the domain only, otherwise over the
			 * sample units of the model groups used.
			 */

			@Override
			public Iterable<Integer> subset()
			{
				final Iterable<Integer> subset;
				if (varianceOverDomain.get().value())
				{
					subset = domain.forData(subSample.actor());
					usedVarianceOverDomain.set(true);
				}
				else
				{
					subset = inGroups;
				}
				return subset;
			}

			@Override
			public double term(final int k)
			{
				return ge.elem(k);
			}
		};
		final double var = stdDesign.varianceEstimate(sum);
		return filteredStd(var);
	}

	@Override
	public List<DomainEstimator> sqrtMse()
	{
		final DomainEstimator std = new MseMethod(this, "std",
				new HtmlCode().text("Std. Error"));
		return Collections.singletonList(std);
	}

	@Override
	public String description()
	{
		String desc = "";
		if (mixed())
		{
			desc = "This MGREG estimator is assisted by a mixed model ";
			if (model().methodUsesWeights())
			{
				desc += "fitted using weights.";
			}
			else
			{
				desc += ".";
			}
		}
		else
		{
			desc = "This GREG estimator is assisted by a linear regression model ";
			if (model().methodUsesWeights())
			{
				desc += "fitted by WLS.";
			}
			else
			{
				desc += "fitted by OLS (unusual choice).";
			}
		}
		return desc;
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

	@Override
	public boolean is_predictor()
	{
		return true;
	}

	@Override
	public String additionalDescription()
	{
		final StringBuilder builder = new StringBuilder();
		if (usedExtended.get())
		{
			builder.append("Response is the extended domain response variable. ");
		}
		if (usedNCorrection.get())
		{
			final boolean useHajek;
			if (this.calculated.get() && !usedNCorrection.get())
			{
				useHajek = false;
			}
			else
			{
				useHajek = true;
			}
			if (useHajek)
			{
				builder.append("Residual term was multiplied by the ratio of known domain population size to the domain sum"
						+ " of design weights. ");
			}
		}
		if (this.calculatedVariance.get())
		{
			String extension = "";
			if (usedExtendedResiduals.get())
			{
				extension = " extended";
			}
			if (usedVarianceOverDomain.get())
			{
				builder.append("Variance was estimated by double domain sums of " +
						"weighted" + extension + " residuals.");
			}
			else
			{
				builder.append("Variance was estimated by double sums of " +
						"weighted" + extension + " residuals over the whole sample. ");
			}
			if (this.usedBerger.get())
			{
				builder.append("Hajek's variance estimator was applied. ");
			}
		}
		builder.append(this.design.description());
		return builder.toString();
	}

	public boolean has_values_in_one_domain(Vec column) {
		DomainList domains = sampleDomains();
		Set<DomainIF> domains_where_value = new HashSet<>();
		for (int k = 0; k < column.dim(); ++k) {
			// Returns false once nonzero entries fall in two different domains. An all-zero column
			// counts as being in one domain.
			if (column.elem(k) != 0) {
				domains_where_value.add(domains.get(k));
				if (domains_where_value.size() > 1) {
					return false;
				}
			}
		}
		return true;
	}

	public boolean model_has_constant(ModelResultsIF model) {
		Matrix x = model.xMatrix();
		for (int c = 0; c < x.cols(); ++c) {
			Vec column = x.col(c);
			if (column.isConstant()) {
				return true;
			}
		}
		return false;
	}

	public boolean each_domain_has_intercept(ModelResultsIF model) {
		Matrix x = model.xMatrix();
		DomainList domains = sampleDomains();
		Set<DomainIF> domains_with_intercept = new HashSet<>();
		for (int c = 0; c < x.cols(); ++c) {
			Vec column = x.col(c);
			// A binary column counts as an intercept of the domain of its first nonzero unit.
			if (column.isBinary()) {
				for (int k = 0; k < column.dim(); ++k) {
					if (column.elem(k) != 0) {
						domains_with_intercept.add(domains.get(k));
						break;
					}
				}
			}
		}
		int expected;
		if (model_has_constant(model)) {
			// With a constant column present, one domain acts as the baseline and needs no
			// indicator of its own.
			expected = domains.classification().size() - 1;
		} else {
			expected = domains.classification().size();
		}
		return expected == domains_with_intercept.size();
	}

	public boolean is_model_direct(ModelResultsIF model) {
		Matrix x = model.xMatrix();
		for (int c = 0; c < x.cols(); ++c) {
			Vec column = x.col(c);
			// Constant columns are skipped; every other column must be nonzero in at most one
			// domain.
			if (!column.isConstant()) {
				if (!has_values_in_one_domain(column)) {
					return false;
				}
			}
		}
		return each_domain_has_intercept(model);
	}

	public boolean apply_direct() {
		// The direct treatment needs strata nested in domains and a model whose x columns separate
		// the domains.
		return this.strata_are_within_domains() && is_model_direct(model());
	}
}
