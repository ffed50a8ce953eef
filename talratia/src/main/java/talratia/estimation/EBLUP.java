/*
 * Computes EBLUP domain estimates from a mixed model. The estimate sums, over the model groups
 * covering a domain, the population fit sum plus the sample response sum minus the sample fit sum.
 * Construction fails unless the model is mixed, and the MCPE built there supplies the mean squared
 * error and its g1–g4 components.
 */
package talratia.estimation;

import talratia.classes.ClassDef;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainIF;
import talratia.domain.DomainVec;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;
import talratia.mixed.MixedModelProxy;
import talratia.models.ModelProxyIF;
import talratia.models.ModelResultsIF;
import talratia.regression.modelgroups.ModelGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import util.html.HtmlCode;
import util.patterns.HolderProxy;

/**
 * The EBLUP estimator calculates the empirical Best Linear Unbiased Predictor.
 */
public class EBLUP extends DomainEstimator implements ModelBased
{
	/**
	 * Estimator of the mean squared error, based on the mixed model.
	 */
	private final MCPE mcpe;

	public EBLUP(final DomainDefinition domains, final ClassDef cls,
			final ModelProxyIF<? extends ModelResultsIF> proxy)
	{
		super(domains, proxy);
		if (this.mixed())
		{
			// The cast relies on mixed() having just returned true; MCPE needs the mixed-model
			// proxy.
			final MixedModelProxy mixedProxy = MixedModelProxy.class.cast(proxy);
			this.mcpe = new MCPE(this, domains, mixedProxy);
		}
		else
		{
			mcpe = null;
			// The error is logged before throwing, so no estimator object is ever built for a
			// non-mixed model.
			ErrorLogger.log("EBLUP should not be used with linear regression model");
			throw new DontContinueException();
		}
	}

	@Override
	public boolean requiresModel()
	{
		return true;
	}

	protected String msePrefix()
	{
		return requiresWeights() ? "W" : "";
	}

	@Override
	public double value(final DomainIF domain)
	{
		// A fresh flag holder is passed and then ignored, so any extended-response status reported
		// by the model is discarded here.
		final Collection<ModelGroup> groups = model().groupsCovering(domain,
				this.domainVariable(), new HolderProxy<Boolean>(false, Boolean.class));
		double fitSumPop = 0;
		double fitSumSample = 0;
		double ySum = 0;
		for (ModelGroup group : groups)
		{
			fitSumPop += group.populationFitSum(domain);
			fitSumSample += group.sampleFitSum(domain);
			ySum += group.ySum(domain);
		}
		// Predicts non-sampled units by their fits, since the sample fits are swapped for observed
		// y; e.g. 100 + 30 − 28 = 102.
		return fitSumPop + ySum - fitSumSample;
	}

	@Override
	public HtmlCode baseName()
	{
		return new HtmlCode().text("EBLUP(Y)" + (this.requiresWeights() ? "W" : ""));
	}

	@Override
	public boolean requiresWeights()
	{
		return model().methodUsesWeights();
	}

	@Override
	public boolean requiresPopulation()
	{
		return true;
	}

	@Override
	public String description()
	{
		String description;
		if (mixed())
		{
			if (model().methodUsesWeights())
			{
				description = "This EBLUP(Y) estimator is based on a mixed model fitted using "
						+ "sampling weights.";
			}
			else
			{
				description = "This is the EBLUP(Y) estimator.";
			}
		}
		else
		{
			description = "Invalid model, EBLUP cannot be based on a linear regression model.";
		}
		return description;
	}

	@Override
	public List<DomainEstimator> sqrtMse()
	{
		final List<DomainEstimator> list = new ArrayList<>();
		if (mixed())
		{
			// The MCPE estimate comes first, then each g component as its own labelled MseMethod.
			list.add(mcpe);
			list.add(new MseMethod(this, "g1", MCPE.G1));
			list.add(new MseMethod(this, "g2", MCPE.G2));
			list.add(new MseMethod(this, "g3", MCPE.G3));
			list.add(new MseMethod(this, "g4", MCPE.G4));
		}
		return list;
	}

	@Override
	public boolean is_predictor()
	{
		return true;
	}

	public DomainVec<Double> g1()
	{
		// mcpe is non-null for every constructed instance, because the constructor throws
		// otherwise.
		return mcpe.g1();
	}

	public DomainVec<Double> g2()
	{
		return mcpe.g2();
	}

	public DomainVec<Double> g3()
	{
		return mcpe.g3();
	}

	public DomainVec<Double> g4()
	{
		return mcpe.g4();
	}

	@Override
	protected synchronized void initCalculations()
	{
	}

	@Override
	public String additionalDescription()
	{
		return "";
	}
}
