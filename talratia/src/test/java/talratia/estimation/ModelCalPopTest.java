package talratia.estimation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static talratia.estimation.EstimationBook.AREA;
import static talratia.estimation.EstimationBook.POP_X;
import static talratia.estimation.EstimationBook.W;
import static talratia.estimation.EstimationBook.X;
import static talratia.estimation.EstimationBook.Y;

import org.junit.jupiter.api.Test;

/**
 * Model calibration at population level with the regression of y on x.
 */
public class ModelCalPopTest {

	/**
	 * Worked out in the test: with fitted values ŷ = b0 + b1 x and z_k = (1, ŷ_k), λ solves
	 * M λ = t_U - t_s, where M = Σ w z zᵀ and t_s = Σ w z over the whole sample and t_U = (N, Σ_U
	 * ŷ); g_k = 1 + z_kᵀλ, and the estimate of an area is Σ w g y over its sample, zero in area 4
	 * without sample.
	 */
	@Test
	public void areaTotalsUseWeightsCalibratedOnThePopulation() throws Exception {
		EstimationBook book = EstimationBook.get();
		ModelCalPop estimator = new ModelCalPop(book.domains, null, book.regression);
		estimator.calculate().get();

		double b0 = book.regression.model().beta().elem(0);
		double b1 = book.regression.model().beta().elem(1);
		double[] tu = {POP_X.length, 0};
		for (double x : POP_X)
			tu[1] += b0 + b1 * x;
		double[] ts = new double[2];
		double[][] m = new double[2][2];
		for (int k = 0; k < X.length; k++) {
			double[] z = {1, b0 + b1 * X[k]};
			for (int i = 0; i < 2; i++) {
				ts[i] += W[k] * z[i];
				for (int j = 0; j < 2; j++)
					m[i][j] += W[k] * z[i] * z[j];
			}
		}
		double det = m[0][0] * m[1][1] - m[0][1] * m[1][0];
		double d0 = tu[0] - ts[0], d1 = tu[1] - ts[1];
		double lambda0 = (m[1][1] * d0 - m[0][1] * d1) / det;
		double lambda1 = (m[0][0] * d1 - m[1][0] * d0) / det;
		double[] expected = new double[4];
		for (int k = 0; k < X.length; k++) {
			double g = 1 + lambda0 + lambda1 * (b0 + b1 * X[k]);
			expected[(int) AREA[k] - 1] += W[k] * g * Y[k];
		}
		assertArrayEquals(expected, EstimationBook.byDomain(estimator.value()), 1e-9);
	}
}
