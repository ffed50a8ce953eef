package talratia.estimation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static talratia.estimation.EstimationBook.AREA;
import static talratia.estimation.EstimationBook.X;
import static talratia.estimation.EstimationBook.Y;

import talratia.mixed.MixedModelResultsIF;

import org.junit.jupiter.api.Test;

import Jama.Matrix;

import util.concurrent.Background;
import util.gui.CheckBoxIF;

/**
 * The "Random Effects" columns of the estimation page for the mixed model.
 */
public class RandomEffectEstimateTest {

	/**
	 * Worked out in the test from the data, beta, sigma2 and phi of the fitted model: the
	 * predicted intercept of an area is n_i φ/(1 + n_i φ) times the mean of y - xᵀβ in its sample,
	 * zero in area 4 without sample. Standard errors are σ times the square roots of the diagonal
	 * of the effects' block of the inverse of [[XᵀX, XᵀZ], [ZᵀX, ZᵀZ + I/φ]], inverted by JAMA.
	 * An effect is no total, so its mean is the effect itself.
	 */
	@Test
	public void pageGivesPredictedEffectOfEachAreaWithStandardError() throws Exception {
		EstimationBook book = EstimationBook.get();
		Background.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				book.methodPage.tables().gui().get(CheckBoxIF.class, "Random Effects")
						.setSelected(true);
			}
		});
		book.methodPage.setSelected("EBLUP", book.mixed);
		// looked up by the effect's name and the model's name, as the end-to-end driver does
		DomainEstimator estimator = book.methodPage.estimator("Random Intercepts of Mixed");
		assertTrue(estimator instanceof RandomEffectEstimate);
		estimator.calculate().get();

		MixedModelResultsIF model = book.mixed.model();
		double b0 = model.beta().elem(0);
		double b1 = model.beta().elem(1);
		double phi = model.randomEffects().get(0).phi().value();
		double[] expected = new double[4];
		for (int area = 1; area <= 3; area++) {
			double n = 0, e = 0;
			for (int k = 0; k < AREA.length; k++)
				if (AREA[k] == area) {
					n++;
					e += Y[k] - b0 - b1 * X[k];
				}
			expected[area - 1] = n * phi / (1 + n * phi) * e / n;
		}
		double[] effects = EstimationBook.byDomain(estimator.value());
		assertArrayEquals(expected, effects, 1e-9);
		assertArrayEquals(effects, EstimationBook.byDomain(estimator.means(true)), 0);

		double[][] c = new double[6][6];
		for (int k = 0; k < AREA.length; k++) {
			double[] row = new double[6];
			row[0] = 1;
			row[1] = X[k];
			row[1 + (int) AREA[k]] = 1;
			for (int i = 0; i < 6; i++)
				for (int j = 0; j < 6; j++)
					c[i][j] += row[i] * row[j];
		}
		for (int i = 2; i < 6; i++)
			c[i][i] += 1 / phi;
		Matrix inverse = new Matrix(c).inverse();
		double[] std = new double[4];
		for (int i = 0; i < 4; i++)
			std[i] = Math.sqrt(model.sigma2() * inverse.get(2 + i, 2 + i));
		DomainEstimator stdEstimator = estimator.sqrtMse().get(0);
		stdEstimator.calculate().get();
		assertArrayEquals(std, EstimationBook.byDomain(stdEstimator.value()), 1e-9);
	}
}
