package talratia.estimation;

import talratia.data.DatasetIF;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainIF;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;
import talratia.mixed.MixedModelResultsIF;
import talratia.mixed.effects.RandomEffect;
import talratia.mixed.effects.RandomEffectVec;
import talratia.models.ModelProxyIF;
import talratia.models.ModelResultsIF;
import talratia.regression.modelgroups.ModelGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import matrix.BlockDiagonalMatrix;
import matrix.DiagonalMatrix;
import matrix.Matrix;
import matrix.SingularException;
import matrix.Vec;

import util.html.HtmlCode;
import util.patterns.HolderProxy;

/**
 * The Pseudo-EBLUP estimator of a domain total: the fixed part of the mixed model summed over the
 * domain in the population, plus the random effects predicted from survey-weighted residuals,
 * summed over the domain in the population.
 * <p>
 * The effects are u = (C + ZᵀVZ)⁻¹ ZᵀV e, where e = y − xᵀβ are the residuals of the fixed part
 * in the sample, C is block diagonal with inv(A)/φ of each random effect vector as in the T
 * matrix, and V holds the survey weights scaled to v_k = w_k·Σw/Σw², the sums taken over the
 * sample units that share all their random effects. For one vector of uncorrelated random
 * intercepts this gives u_i = γ_i·(ȳ_iw − x̄_iwᵀβ) with γ_i = φ/(φ + δ_i) and δ_i = Σw²/(Σw)²:
 * the weighted residual mean of the area shrunk by its effective sample size. The estimator of
 * an area mean is then X̄_iᵀβ + u_i, which tends to the design-consistent survey regression
 * estimator as the area sample grows.
 */
public class PseudoEBLUP extends DomainEstimator implements ModelBased
{
	/**
	 * Cell size times the sum of the predicted effects of each population unit; set by
	 * initCalculations, which must not take this object's lock, because value() holds it while
	 * it waits for the calculation.
	 */
	private final AtomicReference<Vec> effectSums;

	public PseudoEBLUP(final DomainDefinition domains,
			final ModelProxyIF<? extends ModelResultsIF> proxy)
	{
		super(domains, proxy);
		// Checking here means the cast to MixedModelResultsIF in initCalculations cannot fail.
		if (!this.mixed())
		{
			ErrorLogger.log("Pseudo-EBLUP should not be used with linear regression model");
			throw new DontContinueException();
		}
		effectSums = new AtomicReference<>();
	}

	@Override
	protected void initCalculations() throws SingularException
	{
		final MixedModelResultsIF model = (MixedModelResultsIF) model();
		final DatasetIF sample = model.context().sample().actor();
		final DatasetIF population = model.context().population().actor();
		final List<RandomEffect> allEffects = model.allEffects();
		final Vec w = model.context().weightVec();
		final Vec y = model.context().y().asVec();
		final Matrix x = model.xMatrix();
		final int n = sample.dim();

		// residuals of the fixed part
		final double[] e = new double[n];
		for (int k = 0; k < n; k++)
		{
			// e is indexed like the rows of x, y, w and Z, by sample unit.
			e[k] = y.elem(k) - model.fixedPartFitAt(x.row(k));
		}

		// the effects of each sample unit, by their column in Z
		final List<List<Integer>> cells = new ArrayList<>();
		for (int k = 0; k < n; k++)
		{
			cells.add(new ArrayList<Integer>());
		}
		// j numbers the effects in allEffects order, taken as the column order of Z. The loop at
		// the end relies on the same order to read u by row.
		int j = 0;
		for (RandomEffect effect : allEffects)
		{
			for (int k : effect.domain().forData(sample))
			{
				cells.get(k).add(j);
			}
			j++;
		}
		// sums of weights and of squared weights over the units sharing all their effects
		final Map<List<Integer>, double[]> sums = new HashMap<>();
		// List keys compare by content, so units with the same effect columns share one sum, and
		// units with no effects share the empty list. For example, weights 2 and 4 in one cell
		// give Σw = 6 and Σw² = 20, so v = 0.6 and 1.2. Their total, 1.8, is (Σw)²/Σw², the
		// effective sample size.
		for (int k = 0; k < n; k++)
		{
			double[] sum = sums.get(cells.get(k));
			if (sum == null)
			{
				sum = new double[2];
				sums.put(cells.get(k), sum);
			}
			sum[0] += w.elem(k);
			sum[1] += w.elem(k) * w.elem(k);
		}
		final double[] v = new double[n];
		for (int k = 0; k < n; k++)
		{
			final double[] sum = sums.get(cells.get(k));
			v[k] = w.elem(k) * sum[0] / sum[1];
		}
		final DiagonalMatrix vmat = DiagonalMatrix.create(v);

		// C, block diagonal with inv(A)/phi of each random effect vector, as in the T matrix
		final List<Matrix> blocks = new ArrayList<>();
		for (RandomEffectVec effectVec : model.randomEffects())
		{
			final double phi = effectVec.phi().value().doubleValue();
			// The blocks follow the order of randomEffects(), which must match the column order of
			// Z numbered above for C to align with ZᵀVZ.
			blocks.add(effectVec.correlationMatrix().value().inv().prod(1.0 / phi));
		}
		final Matrix z = model.zFull();
		final Matrix ztvz = vmat.weightedProd(z, z);
		final Matrix ztve = vmat.weightedProd(z, Matrix.create(Vec.create(e)));
		// u has one row per random effect. A singular matrix throws SingularException out of
		// initCalculations.
		final Matrix u = new BlockDiagonalMatrix(blocks).plus(ztvz).inv().prod(ztve);

		// each population unit gets the sum of its effects, times its cell size
		final Vec cellSize = model.context().population().cellSize().asVec().toVec();
		final double[] sumsOfEffects = new double[population.dim()];
		j = 0;
		for (RandomEffect effect : allEffects)
		{
			final double uj = u.elem(j++, 0);
			for (int k : effect.domain().forData(population))
			{
				sumsOfEffects[k] += cellSize.elem(k) * uj;
			}
		}
		effectSums.set(Vec.create(sumsOfEffects));
	}

	/**
	 * Fixed part at the population sums of x in the domain, plus the predicted effects summed
	 * over the domain in the population.
	 */
	@Override
	public double value(final DomainIF domain)
	{
		final Collection<ModelGroup> groups = model().groupsCovering(domain,
				this.domainVariable(), new HolderProxy<Boolean>(false, Boolean.class));
		double fixedPart = 0;
		for (ModelGroup group : groups)
		{
			fixedPart += model().fixedPartFitAt(group.populationXSums(domain));
		}
		final DatasetIF population = model().context().population().actor();
		// A domain with no population units adds no effect and gets the fixed part alone.
		return fixedPart + effectSums.get().sum(domain.forData(population));
	}

	@Override
	public HtmlCode baseName()
	{
		return new HtmlCode().text("Pseudo-EBLUP" + (model().methodUsesWeights() ? "W" : ""));
	}

	@Override
	public String description()
	{
		String description = "Pseudo-EBLUP estimator: fixed part of the mixed model plus random "
				+ "effects predicted from survey-weighted residuals, nearly design unbiased.";
		if (model().methodUsesWeights())
		{
			description += " The mixed model was fitted using sampling weights.";
		}
		return description;
	}

	@Override
	public boolean requiresModel()
	{
		return true;
	}

	/**
	 * The survey weights enter the predicted effects whether or not the model was fitted with
	 * them.
	 */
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
		return false;
	}

	/**
	 * The MCPE of the mixed model belongs to the EBLUP, not to these effects, so no MSE is given.
	 */
	@Override
	public List<DomainEstimator> sqrtMse()
	{
		return new ArrayList<>();
	}

	@Override
	public String additionalDescription()
	{
		return "";
	}
}
