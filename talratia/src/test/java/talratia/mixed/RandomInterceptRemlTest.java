/*
 * Fits random area intercepts by REML through the mixed book, then checks the fit against sums of
 * squares computed straight from the sample. Per-area totals and counts give the within and
 * between mean squares, and the fitted sigma2, phi times sigma2 and intercept are compared with
 * MSW, (MSB - MSW) / n and the grand mean.
 */
package talratia.mixed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import talratia.algorithms.EstimationAlgorithm;
import talratia.data.DatasetIF;

import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

/**
 * A REML fit of random intercepts on balanced data, 4 areas of 5 units, y on the intercept only,
 * against the closed form of the one-way analysis of variance: sigma2 = MSW,
 * Var(u) = phi sigma2 = (MSB - MSW) / n and beta = the grand mean.
 */
public class RandomInterceptRemlTest {

	@Test
	public void remlOfBalancedOneWayModelIsTheAnovaEstimator() throws Exception {
		MixedBook book = new MixedBook();
		DatasetIF sample = book.importText("balanced.txt");
		DatasetIF population = book.importText("balancedpop.txt");
		book.regression(sample, population, "y", null);
		book.classification("area");
		final MixedModel model = book.create();
		MixedBook.gui(() -> model.randomPart().selectRandomIntercept("C(area)"));
		MixedBook.awaitEffects(model, 1);
		EstimationAlgorithm algorithm = MixedBook.fit(model, "REML");
		assertTrue(algorithm.hasConverged());

		// Keyed by the area value, each entry holds the sum of y in element 0 and the unit count
		// in element 1, so sums[0] / sums[1] is that area's mean.
		Map<Double, double[]> groups = new TreeMap<Double, double[]>();
		double total = 0;
		int count = sample.dim();
		for (int i = 0; i < count; i++) {
			double y = sample.variable("y").elem(i);
			double[] sums = groups.computeIfAbsent(sample.variable("area").elem(i), area -> new double[2]);
			sums[0] += y;
			sums[1]++;
			total += y;
		}
		int areas = groups.size();
		// Integer division is exact only for balanced data: 20 units in 4 areas give n = 5.
		int n = count / areas;
		double mean = total / count;
		double ssw = 0;
		double ssb = 0;
		for (int i = 0; i < count; i++) {
			double[] sums = groups.get(sample.variable("area").elem(i));
			ssw += Math.pow(sample.variable("y").elem(i) - sums[0] / sums[1], 2);
		}
		for (double[] sums : groups.values())
			ssb += n * Math.pow(sums[0] / sums[1] - mean, 2);
		// Degrees of freedom are areas * (n - 1) within and areas - 1 between, so 4 * 4 = 16 and 3
		// here.
		double msw = ssw / (areas * (n - 1));
		double msb = ssb / (areas - 1);

		MixedModelResultsIF results = model.results();
		double phi = model.randomEffects().get(0).phi().value().doubleValue();
		assertEquals(msw, results.sigma2(), 1e-6 * msw);
		assertEquals((msb - msw) / n, phi * results.sigma2(), 1e-6 * msb);
		// In balanced data each area weighs the same in the generalised least squares intercept,
		// so it equals the plain grand mean.
		assertEquals(mean, results.beta().elem(0), 1e-8);
	}
}
