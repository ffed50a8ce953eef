package talratia.estimation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static talratia.estimation.EstimationBook.AREA;
import static talratia.estimation.EstimationBook.POP_AREA;
import static talratia.estimation.EstimationBook.POP_X;
import static talratia.estimation.EstimationBook.W;
import static talratia.estimation.EstimationBook.X;
import static talratia.estimation.EstimationBook.Y;

import talratia.exception.DontContinueException;
import talratia.mixed.MixedModelResultsIF;

import org.junit.jupiter.api.Test;

/**
 * Pseudo-EBLUP chosen on the estimation page with the mixed model.
 */
public class PseudoEBLUPTest {

	/**
	 * Expected values are worked out in the test from the data, the fitted beta and phi by the
	 * You-Rao formula for one random intercept: N_i (X̄_iᵀβ + γ_i ē_iw), where ē_iw is the
	 * weighted mean of y - xᵀβ in the sample of the area, γ_i = φ/(φ + δ_i) and δ_i = Σw²/(Σw)².
	 * Area 4 has no sample and gets the fixed part only.
	 */
	@Test
	public void pageGivesSurveyWeightedEblupOfEachArea() throws Exception {
		EstimationBook book = EstimationBook.get();
		book.methodPage.setSelected("PseudoEBLUP", book.mixed);
		DomainEstimator estimator = book.methodPage.estimator("Pseudo-EBLUP");
		assertTrue(estimator instanceof PseudoEBLUP);
		estimator.calculate().get();

		MixedModelResultsIF model = book.mixed.model();
		double b0 = model.beta().elem(0);
		double b1 = model.beta().elem(1);
		double phi = model.randomEffects().get(0).phi().value();
		double[] expected = new double[4];
		for (int area = 1; area <= 4; area++) {
			double size = 0, xSum = 0;
			for (int k = 0; k < POP_AREA.length; k++)
				if (POP_AREA[k] == area) {
					size++;
					xSum += POP_X[k];
				}
			double w = 0, w2 = 0, we = 0;
			for (int k = 0; k < AREA.length; k++)
				if (AREA[k] == area) {
					w += W[k];
					w2 += W[k] * W[k];
					we += W[k] * (Y[k] - b0 - b1 * X[k]);
				}
			double effect = w == 0 ? 0 : phi / (phi + w2 / (w * w)) * we / w;
			expected[area - 1] = b0 * size + b1 * xSum + size * effect;
		}
		assertArrayEquals(expected, EstimationBook.byDomain(estimator.value()), 1e-9);
	}

	@Test
	public void linearRegressionModelIsRefused() throws Exception {
		EstimationBook book = EstimationBook.get();
		assertThrows(DontContinueException.class,
				() -> new PseudoEBLUP(book.domains, book.regression));
	}
}
