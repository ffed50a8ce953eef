/*
 * Estimates a domain total as the known population domain size times the weighted mean of the
 * domain's sample responses, and gives its standard error. The constructor stops with
 * DontContinueException when the population has a single row. It logs an error but continues when
 * the domain classifier does not fit the population. std calls varOrdinary for each population
 * domain. varOrdinary sets usedBerger, which initCalculations clears and additionalDescription
 * reads.
 */
package talratia.estimation;

import talratia.Main;
import talratia.data.DataPage;
import talratia.data.DatasetIF;
import talratia.data.role.CurrentData;
import talratia.data.role.PopulationIF;
import talratia.data.role.SampleIF;
import talratia.design.Berger;
import talratia.design.SamplingDesign;
import talratia.design.WeightedSum;
import talratia.directory.Home;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainIF;
import talratia.domain.DomainVec;
import talratia.domain.Subset;
import talratia.exception.DomException;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;
import talratia.models.ModelContext;
import talratia.models.ModelProxyIF;
import talratia.models.ModelResultsIF;
import talratia.regression.RegressionPage;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import matrix.Vec;

import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.html.HtmlCode;

public class Hajek extends DomainEstimator implements Gui
{
	/**
	 * value and varOrdinary both map each domain onto this data set to get the domain size Nd.
	 */
	private final DatasetIF pop;
	private final Vec y, w, yw;
	private final SamplingDesign design;
	private final AtomicBoolean usedBerger;
	private GridBag grid;
	public Hajek(DomainDefinition domains,
		ModelProxyIF<? extends ModelResultsIF> proxy)
	{
		super(domains, proxy);
		pop = model().context().population().actor();
		if(model().context().population().actor().dim() == 1)
		{
			ErrorLogger.get().info("Population contains only one element!  " +
				"Please, choose a population data set containing the " +
				"domains.  If the population data contains sums over domains, " +
				"specify also the subpopulation size variable.");
			throw new DontContinueException();
		}
		if(domains == null || domains.actor() == null ||
			!domains.actor().isValidForData(pop))
		{
			ErrorLogger.log("Domain size is unknown in population. " +
				"Use HT instead or select new population. ");
		}

		ModelContext context = model().context();
		DataPage dataPage = DataPage.get();
		design = dataPage.design().forData(context.population(), context.sample(),
			context.weights());
		y = model().context().sample().response().asVec();
		w = model().context().sample().weight().asVec();
		RegressionPage regressionPage = Main.book().page(RegressionPage.class);
		// yw is built from y, the sample response of the model context.
		yw = y.weightedBy(w);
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
		/**
		 * Adds no controls, so gui() returns an empty grid.
		 */
		public void build(GridBag grid)
		{
		}
	}
	/**
	 * Computes Nd * sum(yw) / sum(w) over the domain's sample rows. With Nd = 100, a weighted
	 * response sum of 30 and a weight sum of 60, the estimate is 50. A domain with no sample rows
	 * gives 0/0, that is NaN.
	 */
	public double value(DomainIF domain)
	{
		int Nd = CurrentData.population().size(domain.forData(pop).observations());
		Subset sampledomain = domain.forData(model().context().sample().actor());
		synchronized(this)
		{
			return Nd * yw.sum(sampledomain) / w.sum(sampledomain);
		}
	}
	public HtmlCode baseName()
	{
		return new HtmlCode().text("Hajek");
	}
	public String description()
	{
		return "This estimator is the weighted mean of responses " +
			"multiplied by known population domain size. ";
	}
	public String shortDescription()
	{
		String weights = model().context().sample().weight().actor().nameString();
		String has = " has ";
		// A weight variable whose name contains "weight" reads " has <name>"; any other reads "
		// has weights <name>".
		if(weights.indexOf("weight") == -1)
		{
			has += "weights ";
		}
		HtmlCode code = nameCode().plus(
			new HtmlCode().text(has).text(weights));
		return code.toString();
	}
	
	public double varOrdinary(DomainIF domain)
	{
		SamplingDesign varDesign;
		// A Berger design is rebuilt from the context only when the shared design already is one,
		// and the flag records this.
		if(design instanceof Berger)
		{
			ModelContext context = model().context();
			varDesign = new Berger(context.sample().actor(),
				context.population().actor(),
				context.sample().weight(),
				design.strata().stratumVariable());
			usedBerger.set(true);
		}
		else
		{
			varDesign = design;
		}
		final SampleIF subSample;
		// The sample and population are cut to the domain and the design is re-derived with its
		// old strata, so pi and the indices below refer to the subsample.
		if(strata_are_within_domains())
		{
			DatasetIF pp = model().context().population().actor();
			DatasetIF ps = model().context().sample().actor();
			Subset pdSet = domain.forData(pp);
			Subset sdSet = domain.forData(ps);
			PopulationIF subPop =
				model().context().population().subset(pdSet.observations());
			subSample = model().context().sample().subset(sdSet.observations(),
				subPop);
			varDesign = varDesign.forDataWithOldStrata(
				subPop.actor(), subSample.actor(), subSample.weight());
		}
		else
		{
			subSample = model().context().sample();
		}
		final SampleIF sample = subSample;
		// Shadows the field: the response is read from the chosen sample so its indices match
		// sampleObs.
		final Vec y = subSample.response().asVec();
		final Subset sampleObs = domain.forData(sample.actor());
		double wsum = 0, ywsum = 0;
		// The loop takes inverse inclusion probabilities over the domain's sample members.
		// Their sum Nw estimates the domain size, and ywsum/wsum gives the weighted mean used to
		// centre the residuals.
		for(int k : sampleObs)
		{
			double yk = y.elem(k);
			double wk = 1/varDesign.pi(k);
			wsum += wk;
			ywsum += wk*yk;
		}
		final double meanW = ywsum / wsum;
		WeightedSum sum = new WeightedSum()
		{
			public Iterable<Integer> subset() { return sampleObs; }
			// Terms are residuals from the domain's weighted mean, so the estimate is the variance
			// of a mean before scaling.
			public double term(int k) { return y.elem(k) - meanW; }
		};
		double Nw = wsum;
		double Nd = CurrentData.population().size(domain.forData(pop).observations());
		
		// Scaling by (Nd/Nw)^2 turns the mean's variance into one for the total; with Nd = 100 and
		// Nw = 80 the factor is 1.5625.
		return Math.pow(Nd/Nw, 2) * varDesign.varianceEstimate(sum);
	}
	public DomainVec<Double> std() throws DomException
	{
		DomainVec<Double> std = new DomainVec<Double>(
			new HtmlCode().text("Std. Error of  " + nameCode()),
			Double.NaN);
		for(DomainIF domain : populationDomainSet())
		{
			double var = varOrdinary(domain);
			std.put(domain, Math.sqrt(var));
		}
		return std;
	}
	synchronized protected void initCalculations() throws Exception
	{
		usedBerger.set(false);
	}
	public boolean requiresModel()
	{
		return false;
	}
	public boolean requiresWeights()
	{
		return true;
	}
	public boolean requiresPopulation()
	{
		return true;
	}
	public List<DomainEstimator> sqrtMse()
	{
		DomainEstimator std = new MseMethod(this, "std",
			new HtmlCode().text("Std. Error"));
		return Collections.<DomainEstimator>singletonList(std);
	}
	public String additionalDescription()
	{
		StringBuilder builder = new StringBuilder();
		if(usedBerger.get())
		{
			builder.append("Hajek's variance estimator was applied. ");
		}
		builder.append(design.description());
		return builder.toString();
	}
	/**
	 * Returns the help PDF path under the home help directory, or null when that directory cannot
	 * be resolved; it does not check whether the file exists.
	 */
	public static File explained()
	{
		File file = null;
		try
		{
			file = new File(new Home().subdir("help"), "Help.pdf");
		}
		catch(IOException ex)
		{
			ErrorLogger.get().log(Level.INFO, "Help not found");
		}
		return file;
	}

	public boolean is_predictor(){
		return true;
	}
}
