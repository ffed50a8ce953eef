package talratia.mixed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import talratia.algorithms.EstimationAlgorithm;
import talratia.data.DatasetIF;
import talratia.mixed.correlations.ARCorrelationModel;
import talratia.mixed.effects.RandomEffectVec;
import talratia.mixed.effects.TimeEffects;

import java.time.Duration;

import matrix.Matrix;

import org.junit.jupiter.api.Test;

import util.gui.gridbag.GridBag;

/**
 * A mixed model with time effects of the integer variable t, correlated in time by AR(1) as chosen
 * in the dialog of the models of effects, fitted by REML.
 */
public class TimeCorrelationTest {

	@Test
	public void timeEffectsWithAR1Correlations() throws Exception {
		MixedBook book = new MixedBook();
		DatasetIF sample = book.importText("mixsample.txt");
		DatasetIF population = book.importText("mixpop.txt");
		book.regression(sample, population, "y", null, "x");
		final MixedModel model = book.create();
		MixedBook.gui(() -> model.randomPart().selectTime("t"));
		// timeEffect waits while the effects are created
		RandomEffectVec effects = assertTimeoutPreemptively(Duration.ofMinutes(1), () -> model.randomPart().timeEffect());
		MixedBook.awaitEffects(model, 1);
		assertInstanceOf(TimeEffects.class, effects);
		// One effect for each of the periods 1 to 8.
		assertEquals(8, effects.dim());

		GridBag dialog = MixedBook.openEffectModels(model);
		GridBag rho = MixedBook.correlations(effects, "correlated in time (AR(1))");
		assertNotNull(rho);
		MixedBook.click(rho, "Accept");
		MixedBook.click(dialog, "Accept");
		assertInstanceOf(ARCorrelationModel.class, effects.corrModel());

		EstimationAlgorithm algorithm = MixedBook.fit(model, "REML");
		assertTrue(algorithm.hasConverged());
		// The maximum of the restricted likelihood of these data, found by a numerical optimiser
		// outside the program.
		assertEquals(0.4860957, effects.corrModel().parameter().value().doubleValue(), 1e-5);
		assertEquals(0.3868267, effects.phi().value().doubleValue(), 1e-5);
		assertEquals(1.2627410, model.results().sigma2(), 1e-5);
		assertEquals(1.5, model.results().beta().elem(1), 0.2);

		// The information matrix of sigma2, phi and the AR parameter of the one effect
		Matrix information = new InformationMatrix(model.results()).value();
		assertEquals(3, information.rows());
		assertEquals(information.elem(1, 2), information.elem(2, 1), 0);
		assertTrue(information.elem(2, 2) > 0);
	}
}
