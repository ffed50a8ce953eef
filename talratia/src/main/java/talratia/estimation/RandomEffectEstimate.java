package talratia.estimation;

import talratia.classes.ClassDef;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainIF;
import talratia.domain.DomainVec;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;
import talratia.mixed.CovBU;
import talratia.mixed.MixedModelResultsIF;
import talratia.mixed.effects.RandomEffect;
import talratia.mixed.effects.RandomEffectVec;
import talratia.models.ModelProxyIF;
import talratia.models.ModelResultsIF;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import matrix.Matrix;

import util.html.HtmlCode;

/**
 * The predicted random effects of one random effect vector of a fitted mixed model, one for each
 * domain. A domain gets the effect of its own class; a domain with no effect of its class, such
 * as a domain empty in the sample when only sample effects exist, gets zero.
 */
public class RandomEffectEstimate extends DomainEstimator implements ModelBased
{
	/**
	 * The random effect vector whose components are given.
	 */
	private final RandomEffectVec effect;

	/**
	 * Predicted effect by the class of its domain; set by initCalculations, which must not take
	 * this object's lock, because value() holds it while it waits for the calculation.
	 */
	private final AtomicReference<Map<ClassDef, Double>> effects;

	public RandomEffectEstimate(final DomainDefinition domains,
			final ModelProxyIF<? extends ModelResultsIF> proxy, final RandomEffectVec effect)
	{
		super(domains, proxy);
		if (!this.mixed())
		{
			ErrorLogger.log("Random effects need a mixed model");
			throw new DontContinueException();
		}
		this.effect = effect;
		this.effects = new AtomicReference<>();
	}

	@Override
	protected void initCalculations()
	{
		final Map<ClassDef, Double> map = new LinkedHashMap<>();
		for (RandomEffect component : effect.components())
		{
			// Keyed by class in component order. A second component of the same class replaces the
			// first.
			map.put(component.domain().classDef(), component.value().doubleValue());
		}
		effects.set(map);
	}

	/**
	 * The predicted random effect whose class is the class of the domain, or zero.
	 */
	@Override
	public double value(final DomainIF domain)
	{
		// The lookup is by class, not by domain object, so every domain of that class shares the
		// effect.
		final Double value = effects.get().get(domain.classDef());
		return value == null ? 0.0 : value;
	}

	/**
	 * Standard errors of the predicted effects: square roots of the diagonal of the effect's
	 * block of the prediction error covariance of the mixed model equations. A domain with no
	 * effect of its class gets NaN.
	 */
	public DomainVec<Double> std()
	{
		final MixedModelResultsIF model = (MixedModelResultsIF) model();
		// Row and column k of cov belong to the k-th entry of components(). The loop below relies
		// on this order.
		final Matrix cov = new CovBU(model).covu(model, effect);
		final DomainVec<Double> std = new DomainVec<>(nameCode(), Double.NaN);
		final List<RandomEffect> components = effect.components();
		for (DomainIF domain : populationDomainSet())
		{
			for (int k = 0; k < components.size(); k++)
			{
				// Every component is tried. If several share the domain's class, the last one's
				// value remains.
				if (components.get(k).domain().classDef().equals(domain.classDef()))
				{
					std.put(domain, filteredStd(cov.elem(k, k)));
				}
			}
		}
		return std;
	}

	/**
	 * The effect's name and the model's name, such as "Random Intercepts of Mixed Model 1".
	 */
	@Override
	public HtmlCode baseName()
	{
		return new HtmlCode().text(effect.nameString() + " of " + modelProxy().nameString());
	}

	@Override
	public String description()
	{
		return "Predicted random effects " + effect.nameString() + " of the mixed model.";
	}

	/**
	 * An effect is not a domain total, so its mean is the effect itself.
	 */
	@Override
	public boolean isAbsolute()
	{
		return true;
	}

	@Override
	public boolean requiresModel()
	{
		return true;
	}

	@Override
	public boolean requiresWeights()
	{
		return false;
	}

	@Override
	public boolean requiresPopulation()
	{
		return false;
	}

	@Override
	public boolean is_predictor()
	{
		return true;
	}

	@Override
	public List<DomainEstimator> sqrtMse()
	{
		// "std" must stay the name of the public no-argument method std() below. MseMethod finds
		// it by reflection, so renaming std breaks this only at run time.
		return Collections.singletonList(new MseMethod(this, "std", effect.std()));
	}

	@Override
	public String additionalDescription()
	{
		return "";
	}
}
