/*
 * Estimates domain totals as sums of weighted responses and offers several variance estimators for
 * them. The constructor fixes the response y, the sample weights w, their product yw and the
 * sampling design. y is the class-specific vector from a logistic regression when a class is
 * given, else the regression page response. value sums yw over a domain's sample rows. std picks a
 * variance formula per domain from the radio group built by gui. initCalculations clears the
 * usedHH and usedBerger flags, the variance methods set them and additionalDescription reads them,
 * so the calls run in that order.
 */
package talratia.estimation;

import talratia.Main;
import talratia.classes.ClassDef;
import talratia.data.DataPage;
import talratia.data.DatasetIF;
import talratia.data.role.PopulationIF;
import talratia.data.role.SampleIF;
import talratia.design.Berger;
import talratia.design.SamplingDesign;
import talratia.design.WeightedSum;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainIF;
import talratia.domain.DomainVec;
import talratia.domain.Subset;
import talratia.exception.DomException;
import talratia.exception.ErrorLogger;
import talratia.logistic_regression.LogisticRegressionResultsIF;
import talratia.models.ModelContext;
import talratia.models.ModelProxyIF;
import talratia.models.ModelResultsIF;
import talratia.models.NullModelResultsIF;
import talratia.regression.RegressionPage;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import matrix.Vec;

import swinggui.button.RadioButtonGroup;

import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.LabelIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.html.HtmlCode;

public class HT extends DomainEstimator implements DesignBased, Gui
{
	/**
	 * All three are indexed by sample row and fixed at construction; yw is the elementwise product
	 * of y and w.
	 */
	private final Vec y, w, yw;
	private GridBag grid;
	
	private static final String
		VAR_ORDINARY = "Ordinary estimator",
		VAR_HH = "Hansen-Hurvitz approximation",
		VAR_BERGER = "Hajek variance estimator",
		VAR_UNPLANNED = "Estimator for unplanned domains";

	/**
	 * Holds the radio group only after GuiBuilder has run; until then useHH and useBerger both
	 * return false, so std falls back to the default estimators.
	 */
	private final AtomicReference<RadioButtonGroup<String>> varianceSelection;
	private final SamplingDesign design;
	private final ModelResultsIF model;
	private final AtomicBoolean usedHH;
	private final AtomicBoolean usedBerger;

	public HT(DomainDefinition domains, ClassDef cls,
				ModelProxyIF<? extends ModelResultsIF> proxy)
	{
		super(domains, proxy);
		if(cls != null)
			y = ((LogisticRegressionResultsIF) proxy.model()).y(cls);
		else
		{
			RegressionPage regressionPage = Main.book().page(RegressionPage.class);
			y = regressionPage.y().toVec();
		}
		model = proxy.model();
		// A one-row population only produces an info message here; construction carries on.
		if(model.context().population().actor().dim() == 1)
		{
			ErrorLogger.get().info("Population contains only one element!  " +
				"Please, choose a population data set containing the " +
				"domains.  If the population data contains sums over domains, " +
				"specify also the subpopulation size variable.");
		}
		w = model.context().sample().weight().asVec();
		yw = y.weightedBy(w);

		ModelContext context = model().context();
		DataPage dataPage = DataPage.get();
		// The design is bound once to the context's population, sample and weights, then reused or
		// re-derived by the variance methods.
		design = dataPage.design().forData(context.population(), context.sample(),
			context.weights());
		varianceSelection = new AtomicReference();
		usedHH = new AtomicBoolean(false);
		usedBerger = new AtomicBoolean(false);
	}
	public synchronized GridBag gui()
	{
		if(grid == null)
			grid = new GridFactory(new GuiBuilder()).create();
		return grid;
	}
	private class GuiBuilder implements GridBuilder
	{
		public void build(GridBag grid)
		{
			// A mutable list, because the Hansen-Hurvitz choice is appended below only when strata
			// lie within domains.
			List<String> choices = new ArrayList<String>(Arrays.asList(
			new String[] {VAR_ORDINARY, VAR_BERGER}));
			Map<String,Integer> mnemonics = new HashMap();
			mnemonics.put(VAR_BERGER, KeyEvent.VK_B);
			mnemonics.put(VAR_ORDINARY, KeyEvent.VK_O);
			if(strata_are_within_domains())
			{
				choices.add(VAR_HH);
				mnemonics.put(VAR_HH, KeyEvent.VK_H);
			}
			LabelIF label = grid.createLabel("Variance estimator");
			RadioButtonGroup<String> group = new RadioButtonGroup(choices,
				mnemonics, VAR_ORDINARY, label);
			varianceSelection.set(group);
			grid.add(group.gui());
		}
	}
	public boolean requiresModel()
	{
		return false;
	}
	public Class<NullModelResultsIF> requiredModel()
	{
		return NullModelResultsIF.class;
	}
	protected void initCalculations()
	{
		usedBerger.set(false);
		usedHH.set(false);
	}
	/**
	 * For y values 2 and 3 with weights 10 and 20 in the domain, the result is 2*10 + 3*20 = 80.
	 */
	public double value(DomainIF domain)
	{
		DatasetIF sample = model.context().sample().actor();
		return yw.sum(domain.forData(sample));
	}
	protected Vec yw() { return yw; }
	public HtmlCode baseName()
	{
		return new HtmlCode().text("HT");
	}
	public boolean requiresWeights()
	{
		return true;
	}
	public boolean requiresPopulation()
	{
		return false;
	}
	public String description()
	{
		return "";
	}
	public String shortDescription()
	{
		String weights = model.context().sample().weight().actor().nameString();
		HtmlCode code1;
		// A name containing "weights" after its first character gets " has ", so "design weights"
		// reads " has design weights"; a name starting with or lacking "weights" gets " has
		// weights ".
		if(weights.indexOf("weights") > 0)
		{
			code1 = new HtmlCode().text(" has ");
		}
		else
		{
			code1 = new HtmlCode().text(" has weights ");
		}
		code1.text(weights);
		HtmlCode code = nameCode().plus(code1);
		return code.toString();
	}
	private boolean useHH()
	{
		return varianceSelection != null
			&& varianceSelection.get() != null
			&& varianceSelection.get().getSelected().equals(VAR_HH);
	}
	private boolean useBerger()
	{
		return varianceSelection != null
			&& varianceSelection.get() != null
			&& varianceSelection.get().getSelected().equals(VAR_BERGER);
	}
	/**
	 * With strata inside domains, Hansen-Hurvitz is used if selected and varOrdinary otherwise.
	 * Without them, varOrdinary is used when the Hajek choice is selected and varUnplanned
	 * otherwise, so Ordinary then means the unplanned formula.
	 */
	public DomainVec<Double> std() throws DomException
	{
		DomainVec<Double> std = new DomainVec<Double>(
			new HtmlCode().text("Std. Error of  " + nameCode()),
			Double.NaN);
		for(DomainIF domain : populationDomainSet())
		{
			double var;
			if(strata_are_within_domains())
			{
				if(useHH())
				{
					var = varByHansenHurvitz(domain);
				}
				else
				{
					var = varOrdinary(domain);
				}
			}
			else
			{
				if(useBerger())
				{
					var = varOrdinary(domain);
				}
				else
				{
					var = varUnplanned(domain);
				}
			}
			std.put(domain, Math.sqrt(var));
		}
		return std;
	}
	/**
	 * With the Hajek choice a Berger design is built from sample, population, weights and the
	 * design's stratum variable; otherwise the shared design is used.
	 */
	public double varOrdinary(DomainIF domain)
	{
		SamplingDesign stdDesign;
		if(useBerger())
		{
			ModelContext context = model().context();
			stdDesign = new Berger(context.sample().actor(),
				context.population().actor(),
				context.sample().weight(),
				design.strata().stratumVariable());
			usedBerger.set(true);
		}
		else
		{
			stdDesign = design;
		}
		final SampleIF subSample;
		final Vec terms;
		// The domain is treated as its own population: both data sets are cut to the domain and
		// the design is re-derived on them, keeping the old strata.
		if(strata_are_within_domains())
		{
			DatasetIF population = model.context().population().actor();
			DatasetIF pp = population;
			DatasetIF ps = model.context().sample().actor();
			Subset pdSet = domain.forData(pp);
			PopulationIF subPop =
				model.context().population().subset(pdSet.observations());
			Subset sdSet = domain.forData(ps);
			// The subsample holds the domain's observations in this order, so its k-th term is
			// y at the domain's k-th observation.
			final double[] ys = new double[sdSet.size()];
			int j = 0;
			for(int i : sdSet) ys[j++] = y.elem(i);
			terms = Vec.create(ys);
			subSample = model.context().sample().subset(sdSet.observations(),
				subPop);
			stdDesign = stdDesign.forDataWithOldStrata(subPop.actor(),
				subSample.actor(), subSample.weight());
		}
		else
		{
			subSample = model.context().sample();
			terms = y;
		}
		final SampleIF sample = subSample;
		WeightedSum sum = new WeightedSum()
		{
			public Iterable<Integer> subset()
			{
				// Evaluated on the sample chosen above, so in the within-domain case the indices
				// refer to the subsample and match terms.
				return domain.forData(sample.actor());
			}
			public double term(int k)
			{
				return terms.elem(k);
			}
		};
		return stdDesign.varianceEstimate(sum);
	}
	/**
	 * zh = n*y/pi and ht = sum of y/pi over the domain; the result is sum (zh-ht)^2 / (n(n-1)).
	 * For n = 2 with y/pi of 3 and 5: ht = 8, zh = 6 and 10, the squares sum to 8, and 8/2 gives
	 * 4. With n of 0 or 1 both parts are zero, giving NaN.
	 */
	private double varByHansenHurvitz(DomainIF domain)
	{
		Subset domainIndices = domain.forData(model.context().sample().actor());
		SamplingDesign stdDesign = design;
		double n = domainIndices.size();
		double[] pi = new double[yw.dim()];
		double[] oneOverPi = new double[yw.dim()];
		for(int i : domainIndices)
		{
			pi[i] = stdDesign.pi(i);
			oneOverPi[i] = 1 / pi[i];
		}
		double[] zh = new double[yw.dim()];
		double ht = 0;
		for(int i : domainIndices)
		{
			zh[i] = n * oneOverPi[i] * y.elem(i);
			ht += oneOverPi[i] * y.elem(i);
		}
		double sum = 0;
		for(int i : domainIndices)
		{
			sum += Math.pow(zh[i] - ht, 2);
		}
		sum /= n * (n-1);
		usedHH.set(true);
		return sum;
	}
	/**
	 * Takes the spread of w*yext around ht/ns over the whole sample of size ns, scaled by
	 * ns/(ns-1). For ns = 3 and w*yext of 4, 0, 2: ht = 6 and the mean is 2. The squared
	 * deviations sum to 8, and 8 times 3/2 gives 12.
	 */
	private double varUnplanned(DomainIF domain)
	{
		Subset nonzeros = domain.forData(model.context().sample().actor());
		double   ns  = y.dim();
		// response extended to the whole sample, zero outside the domain
		double[] yext = new double[y.dim()];
		for(int i : nonzeros) yext[i] = y.elem(i);
		double   ht = yw.sum(nonzeros);
		double sum = 0;
		for(int i=0; i<y.dim(); i++)
		{
			double zhi = w.elem(i) * yext[i];
			sum += Math.pow(zhi - (ht/ns), 2);
		}
		sum *= ns / (ns-1);
		return sum;
	}
	public List<DomainEstimator> sqrtMse()
	{
		DomainEstimator std = new MseMethod(this, "std",
			new HtmlCode().text("Std. Error"));
		return Collections.<DomainEstimator>singletonList(std);
	}
	/**
	 * The Hansen-Hurvitz note takes precedence when both flags are set; the design description is
	 * always appended.
	 */
	public String additionalDescription()
	{
		String desc;
		if(usedHH.get())
		{
			desc = "  Hansen-Hurvitz approximation was used in " +
				"variance estimation. ";
		}
		else if(usedBerger.get())
		{
			desc = " Hajek's variance estimator was applied. ";
		}
		else
		{
			desc = "";
		}
		desc += design.description() + ".";
		return desc;
	}

	public boolean is_predictor(){
		return true;
	}
}
