/*
 * Checks that Minimizer recovers the coefficients 1, 3 and 13 from data built like those of
 * Minimizer.main, and that it refuses a start vector whose dimension differs from the target
 * function's.
 */
package talratia.numerical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import talratia.simulation.Normal;

import java.lang.reflect.Constructor;

import matrix.ConstantVec;
import matrix.Vec;

import org.junit.jupiter.api.Test;

/**
 * The least-squares problem of Minimizer.main: y = x1 + 3*x2 + 13*x3 fitted from zero.
 */
public class MinimizerTest {

	/**
	 * The problem of main, built from its own target function with the data main draws.
	 */
	private static TargetFunction mainProblem() throws Exception {
		Normal normal = new Normal(0.0, 1.0);
		int n = 100;
		double[] y = new double[n], x1 = new double[n], x2 = new double[n], x3 = new double[n];
		for (int k = 0; k < n; k++) {
			x1[k] = 1.0;
			x2[k] = normal.realization();
			x3[k] = normal.realization();
			// y has no noise term, so the coefficients 1, 3 and 13 fit every row exactly; the 0.05
			// tolerance only covers where the iterations stop.
			y[k] = x1[k] + 3 * x2[k] + 13 * x3[k];
		}
		// The Koe constructor is reached by reflection and opened with setAccessible before it is
		// called.
		Constructor<?> koe = Class.forName("talratia.numerical.Minimizer$Koe")
				.getDeclaredConstructor(Vec.class, Vec.class, Vec.class, Vec.class);
		koe.setAccessible(true);
		return (TargetFunction) koe.newInstance(Vec.create(y), Vec.create(x1), Vec.create(x2), Vec.create(x3));
	}

	@Test
	public void findsTheCoefficientsOfMain() throws Exception {
		Vec x = new Minimizer(mainProblem(), new ConstantVec(3, 0.0)).findMinimum().getX();
		assertEquals(1.0, x.elem(0), 0.05);
		assertEquals(3.0, x.elem(1), 0.05);
		assertEquals(13.0, x.elem(2), 0.05);
	}

	@Test
	public void startOfWrongDimensionIsRefused() throws Exception {
		TargetFunction problem = mainProblem();
		// The start has 2 elements against a target of dimension 3, so the constructor throws.
		Exception ex = assertThrows(Exception.class, () -> new Minimizer(problem, new ConstantVec(2, 0.0)));
		assertEquals("initial values have wrong dimension: f.dim=3 vec.dim=2", ex.getMessage());
	}
}
