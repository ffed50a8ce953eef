package talratia.mixed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import talratia.algorithms.EstimationAlgorithm;
import talratia.data.DatasetIF;
import talratia.mixed.correlations.NoCorrelationModel;
import talratia.mixed.effects.AreaEffects;
import talratia.mixed.effects.RandomEffectVec;
import talratia.models.ModelStorage;

import java.util.Map;

import org.junit.jupiter.api.Test;

import util.gui.gridbag.GridBag;

/**
 * A mixed model with area effects made on the Linear Mixed Model page from the regression of y on
 * x, its effects modelled as uncorrelated in the dialog of the models of effects, and fitted by
 * each method of "Fit By".
 */
public class AreaEffectsFitTest {

	/**
	 * sigma2 and phi maximising the likelihood and the restricted likelihood of these data,
	 * found by a numerical optimiser outside the program.
	 */
	private static final Map<String, double[]> MAXIMA = Map.of(
			"ML", new double[]{0.9407410, 0.7220714},
			"REML", new double[]{0.9671054, 0.9169180});

	@Test
	public void areaEffectsFitByEveryMethod() throws Exception {
		MixedBook book = new MixedBook();
		DatasetIF sample = book.importText("mixsample.txt");
		DatasetIF population = book.importText("mixpop.txt");
		book.regression(sample, population, "y", "w", "x");
		book.classification("area");
		final MixedModel model = book.create();
		MixedBook.gui(() -> model.randomPart().selectArea("C(area)"));
		MixedBook.awaitEffects(model, 1);
		RandomEffectVec effects = model.randomEffects().get(0);
		assertInstanceOf(AreaEffects.class, effects);
		// Five areas are in the sample, the sixth only in the population.
		assertEquals(5, effects.dim());

		GridBag dialog = MixedBook.openEffectModels(model);
		assertFalse(MixedBook.enabled(model.gui(), "Models of Effects..."));
		assertNull(MixedBook.correlations(effects, "No correlations"));
		MixedBook.click(dialog, "Accept");
		// Accepting the models gives the roles of the effects back to the user.
		assertTrue(MixedBook.await(() -> MixedBook.enabled(model.gui(), "Models of Effects...")));
		assertInstanceOf(NoCorrelationModel.class, effects.corrModel());

		int fits = 0;
		for (String method : new String[]{"ML", "REML", "ML-W", "REML-W"}) {
			EstimationAlgorithm algorithm = MixedBook.fit(model, method);
			assertTrue(algorithm.hasConverged(), method);
			assertEquals(method, model.method().nameString());
			MixedModelResultsIF results = model.results();
			assertFalse(results.singular(), method);
			assertTrue(results.sigma2() > 0, method);
			assertTrue(effects.phi().value().doubleValue() > 0, method);
			// The slope of the simulated data is 1.5.
			assertEquals(1.5, results.beta().elem(1), 0.2, method);
			if (MAXIMA.containsKey(method)) {
				assertEquals(MAXIMA.get(method)[0], results.sigma2(), 1e-5, method);
				assertEquals(MAXIMA.get(method)[1], effects.phi().value().doubleValue(), 1e-5, method);
			}
			// Each fit is stored for the estimation page.
			assertEquals(++fits, ModelStorage.get().toString().split("Mixed Model ").length - 1, method);
			// After the fit the effects cover the population, the unsampled area too.
			assertEquals(6, results.allEffects().size(), method);
		}
	}
}
