package talratia.estimation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static talratia.estimation.EstimationBook.AREA;
import static talratia.estimation.EstimationBook.POP_AREA;
import static talratia.estimation.EstimationBook.W;
import static talratia.estimation.EstimationBook.Y;

import talratia.exception.DontContinueException;

import org.junit.jupiter.api.Test;

import util.html.HtmlCode;

/**
 * The standard error column of HT, given by its MSE entry.
 */
public class MseMethodTest {

	/**
	 * Worked out by hand in the test: without strata HT uses the variance estimator for
	 * unplanned domains, n/(n-1) Σ (z_k - t/n)² over the whole sample with z_k = w_k y_k in the
	 * area and 0 outside, t the HT total of the area. The standard error of a mean is that of
	 * the total divided by the population size of the area.
	 */
	@Test
	public void htStandardErrorsComeFromItsStdMethod() throws Exception {
		EstimationBook book = EstimationBook.get();
		HT ht = new HT(book.domains, null, book.regression);
		ht.calculate().get();
		DomainEstimator std = ht.sqrtMse().get(0);
		assertTrue(std instanceof MseMethod);
		std.calculate().get();

		int n = AREA.length;
		double[] expected = new double[4];
		double[] expectedOfMean = new double[4];
		for (int area = 1; area <= 4; area++) {
			double[] z = new double[n];
			double total = 0;
			for (int k = 0; k < n; k++)
				if (AREA[k] == area) {
					z[k] = W[k] * Y[k];
					total += z[k];
				}
			double sum = 0;
			for (int k = 0; k < n; k++)
				sum += (z[k] - total / n) * (z[k] - total / n);
			expected[area - 1] = Math.sqrt(sum * n / (n - 1));
			double size = 0;
			for (double a : POP_AREA)
				if (a == area)
					size++;
			expectedOfMean[area - 1] = expected[area - 1] / size;
		}
		assertArrayEquals(expected, EstimationBook.byDomain(std.value()), 1e-9);
		assertArrayEquals(expectedOfMean, EstimationBook.byDomain(std.means(true)), 1e-9);
		assertEquals("Std. Error of HT", std.nameCode().textOnly());
	}

	/**
	 * Hajek's variance in an area: (N_d/N^_d)² times the variance N²(1-n/N)/n s² of simple random
	 * sampling of z_k = y_k - ȳ_d in the area and 0 outside it, with N^_d = Σ 1/π_k over the area's
	 * sample and ȳ_d the mean of its y.
	 */
	@Test
	public void hajekCentresEachAreaOnItsOwnMean() throws Exception {
		EstimationBook book = EstimationBook.get();
		Hajek hajek = new Hajek(book.domains, book.regression);
		double[] std = EstimationBook.byDomain(hajek.std());
		int n = AREA.length, N = POP_AREA.length;
		for (int area = 1; area <= 3; area++) {
			double sum = 0, count = 0, size = 0;
			for (int k = 0; k < n; k++)
				if (AREA[k] == area) {
					sum += Y[k];
					count++;
				}
			double squares = 0;
			for (int k = 0; k < n; k++)
				if (AREA[k] == area)
					squares += (Y[k] - sum / count) * (Y[k] - sum / count);
			for (double a : POP_AREA)
				if (a == area)
					size++;
			double sizeEstimate = count * N / n;
			double variance = Math.pow(size / sizeEstimate, 2) * N * N * (1 - (double) n / N) / n * squares / (n - 1);
			assertEquals(Math.sqrt(variance), std[area - 1], 1e-9, "area " + area);
		}
	}

	@Test
	public void methodTheEstimatorLacksStopsTheCalculation() throws Exception {
		EstimationBook book = EstimationBook.get();
		HT ht = new HT(book.domains, null, book.regression);
		MseMethod mse = new MseMethod(ht, "variance", new HtmlCode().text("Variance"));
		assertThrows(DontContinueException.class, () -> mse.value());
	}
}
