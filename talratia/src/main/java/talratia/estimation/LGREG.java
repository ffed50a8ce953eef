/*
 * Computes a model-assisted domain total from a logistic regression. The total is the fitted
 * values summed over the population domain plus the weighted residuals summed over the sample
 * domain, the residual sum optionally scaled by a known-size ratio. Population fits for class cls
 * are fixed in the constructor. weightedResiduals are set only by initCalculations, which must run
 * before value. Two checkboxes built by gui drive the size correction and the wording of the
 * variance note. Flags record what value and std did, so that additionalDescription can describe
 * it.
 */
package talratia.estimation;

import components.buttons.EditableBoolean;

import talratia.classes.ClassDef;
import talratia.data.DatasetIF;
import talratia.data.role.PopulationIF;
import talratia.data.role.SampleIF;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainIF;
import talratia.domain.DomainVec;
import talratia.exception.DomException;
import talratia.logistic_regression.LogisticRegressionResultsIF;
import talratia.models.ModelProxyIF;
import talratia.models.ModelResultsIF;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import matrix.Vec;

import util.concurrent.GuardedBy;
import util.contract.PreCondition;
import util.gui.CheckBoxIF;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.gui.gridbag.Rendering;
import util.html.HtmlCode;

public class LGREG extends DomainEstimator implements DesignBased, Gui
{
	public static final String
		FITSUMS = "fitSums",
		RESSUMS = "residualSums";
	private GridBag grid;

	/**
	 * The checkboxes exist only after gui() has built them. nCorrection and additionalDescription
	 * treat an empty reference as an unticked box, and setVarianceOverDomain builds them first.
	 */
	private final AtomicReference<EditableBoolean>
		useNCorrection,
		varianceOverDomain;

	/**
	 * calculated is set once any nCorrection has run, usedNCorrection reflects only the most
	 * recent domain, and calculatedVariance is set by std().
	 */
	private final AtomicBoolean
		usedNCorrection,
		calculated,
		calculatedVariance;
	private final ClassDef cls;
	private final LogisticRegressionResultsIF model;

	/**
	 * Written by initCalculations and read in value, both while holding this object's lock.
	 */
	@GuardedBy("this")
	private Vec weightedResiduals;


	/**
	 * Fitted values of class cls for every population row, computed once from the population data
	 * set.
	 */
	final private Vec fitInPopulation;


	public LGREG(
		DomainDefinition domains,
		ClassDef cls,
		ModelProxyIF<? extends ModelResultsIF> proxy)
	{
		super(domains, proxy);

		this.model = (LogisticRegressionResultsIF) proxy.model();
		this.cls = cls;
		calculated = new AtomicBoolean(false);
		calculatedVariance = new AtomicBoolean(false);
		usedNCorrection = new AtomicBoolean(false);
		useNCorrection = new AtomicReference();
		varianceOverDomain = new AtomicReference();



		fitInPopulation = model.fit(cls, proxy.model().context().population().actor());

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
			HtmlCode
				index = new HtmlCode().text("k").in("s"),
				element = new HtmlCode().text("a").sub("k");
			// The tooltip shows the factor N_d over the sum of a_k for k in s, which nCorrection
			// computes.
			useNCorrection.set(
				new EditableBoolean("Use Known Domain Sizes",
					false,
					new HtmlCode().text("Multiply residual term by ").
						text("N").sub("d").
						text(" / ").sum(index, element).
						text(".").toString()));
			CheckBoxIF box = useNCorrection.get().gui().get(CheckBoxIF.class);
			useNCorrection.get().gui().render(box, new Rendering(0,0).setAnchor("WEST"));
			grid.addNextRow(useNCorrection.get().gui(),0);


			// Ticked by default exactly when strata lie within domains.
			varianceOverDomain.set(
				new EditableBoolean("Variance Over Domain Only",
					LGREG.this.strata_are_within_domains(),
					"Variance is estimated by a sum over each domain," +
					" not over the whole sample"));
			box = varianceOverDomain.get().gui().get(CheckBoxIF.class);
			varianceOverDomain.get().gui().render(box, new Rendering(0,0).setAnchor("WEST"));
			grid.addNextRow(varianceOverDomain.get().gui(),0);
		}
	}
	public boolean requiresModel()
	{
		return true;
	}
	protected synchronized void initCalculations()
	{
		PreCondition.notNull("model in " + nameCode(), model());
		PreCondition.notNull("residual", model().residual());
		synchronized(this)
		{
			// Weights must have one entry per sample row, so that the elementwise product below
			// lines up with the residuals.
			PreCondition.checkR(w().dim() == model().context().sample().actor().dim(),
				"w dim");
			weightedResiduals = model.residual(cls).weightedBy(w());
		}
	}
	/**
	 * Calls gui() first so that the checkbox exists before it is set.
	 */
	public void setVarianceOverDomain(boolean b)
	{
		gui();
		varianceOverDomain.get().set(b);
	}
	public double value(DomainIF domain)
	{
		PreCondition.notNull("domain", domain);
		DatasetIF pp =
			model().context().population().actor();
		DatasetIF ps =
			model().context().sample().actor();
		double fitsum, ressum;
		synchronized(this)
		{
			fitsum = fitInPopulation.sum(domain.forData(pp));
			ressum = weightedResiduals.sum(domain.forData(ps));
		}
		// For a fit sum of 120, a weighted residual sum of 5 and a factor of 1.25, the estimate is
		// 120 + 6.25 = 126.25.
		return fitsum + nCorrection(domain) * ressum;
	}
	/**
	 * The factor is the known domain size, summed from population cell sizes over the domain,
	 * divided by the sum of sample weights over the domain. With 500 against 400 the factor is
	 * 1.25. It applies only when the box is ticked and the classifier is valid for the population;
	 * otherwise it is 1.
	 */
	private double nCorrection(DomainIF domain)
	{
		double ncorr;
		if(useNCorrection.get() != null &&
			useNCorrection.get().value() &&
			domain.classifier().isValidForData(model().context().population().actor()))
		{
			PopulationIF population = model().context().population();
			Vec cellSize = population.cellSize().asVec().toVec();
			double n = cellSize.sum(domain.forData(population.actor()));
			SampleIF sample = model().context().sample();
			double nhat = sample.weight().asVec().sum(
				domain.forData(sample.actor()));
			ncorr = n / nhat;
			usedNCorrection.set(true);
		}
		else
		{
			ncorr = 1;
			usedNCorrection.set(false);
		}
		calculated.set(true);
		return ncorr;
	}
	public HtmlCode baseName()
	{
		String name = "LGREG";

		return new HtmlCode().text(name);
	}
	protected Vec w()
	{
		return model().context().weightVec();
	}
	public double std(DomainIF domain) throws DomException
	{
		return 0;
	}
	public List<DomainEstimator> sqrtMse()
	{
		DomainEstimator std = new MseMethod(this, "std", new HtmlCode().text("Std. Error"));
		return Collections.<DomainEstimator>singletonList(std);
	}
	public String description()
	{
		return "This LGREG estimator is assisted by a logistic regression model. ";
	}
	public boolean requiresWeights()
	{
		return true;
	}
	public boolean requiresPopulation()
	{
		return true;
	}
	public String additionalDescription()
	{
		StringBuilder b = new StringBuilder();
		final boolean useHajek;
		// When the box is ticked, the size-correction sentence appears unless a calculation has
		// run and the last domain did not apply the correction. Before any calculation, the ticked
		// box alone is enough.
		if(useNCorrection.get() != null && useNCorrection.get().value())
		{
			if(calculated.get() && !usedNCorrection.get())
			{
				useHajek = false;
			}
			else
			{
				useHajek = true;
			}
			if(useHajek)
			{
				b.append("Residual term was multiplied by " +
					"the ratio of known domain population size to " +
					"the domain sum of design weights. ");
			}
		}
		// The domain-only wording needs both that std() has run and that the box is ticked;
		// otherwise the whole-sample wording is used.
		if(calculatedVariance.get() &&
			varianceOverDomain.get() != null &&
			varianceOverDomain.get().value())
		{
			b.append("Variance was estimated by domain sums of weighted residuals.");
		}
		else
		{
			b.append("Variance was estimated by sums of weighted residuals" +
				" over the whole sample.");
		}
		return b.toString();
	}
	/**
	 * Marks the variance as calculated, then fills each population domain with std(domain); the
	 * vector defaults to NaN elsewhere.
	 */
	public DomainVec<Double> std() throws DomException
	{
		calculatedVariance.set(true);
		DomainVec<Double> std = new DomainVec<Double>(
			new HtmlCode().text("Std. Error of  " + nameCode()),
			Double.NaN);
		for(DomainIF domain : populationDomainSet())
		{
			std.put(domain, std(domain));
		}
		return std;
	}

	public boolean is_predictor(){
		return true;
	}
}
