/*
 * Checks the matrix class against small cases worked by hand: solving and inverting a 2×2 system,
 * generalized inverses of full-column-rank and rank-one matrices, a Cholesky factor, failure on a
 * singular matrix, and a one-cell sum incremented from four threads at once. All the tests share
 * only assertMatrix.
 */
package matrix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MatrixTest {

	/**
	 * Row counts must match, and assertArrayEquals also checks that each row has the same length,
	 * with a tolerance of 1e-12 for each element.
	 */
	private static void assertMatrix(double[][] expected, Matrix actual) {
		assertEquals(expected.length, actual.rows());
		for (int r = 0; r < expected.length; r++)
			assertArrayEquals(expected[r], actual.copy()[r], 1e-12);
	}

	@Test
	void solveAndInverse() throws SingularException {
		Matrix a = Matrix.create(new double[][] {{4, 3}, {6, 3}});
		// 4·1 + 3·2 = 10 and 6·1 + 3·2 = 12; the determinant 4·3 − 3·6 = −6 gives the inverse
		// (1/−6)[[3, −3], [−6, 4]].
		assertMatrix(new double[][] {{1}, {2}}, a.solve(Matrix.create(new double[][] {{10}, {12}})));
		assertMatrix(new double[][] {{-0.5, 0.5}, {1, -2.0 / 3}}, a.inv());
	}

	@Test
	void generalizedInverse() {
		Matrix x = Matrix.create(new double[][] {{1, 0}, {0, 1}, {1, 1}});
		// XᵀX = [[2, 1], [1, 2]] has inverse (1/3)[[2, −1], [−1, 2]], and multiplying that by Xᵀ
		// gives these rows.
		double[][] expected = {{2.0 / 3, -1.0 / 3, 1.0 / 3}, {-1.0 / 3, 2.0 / 3, 1.0 / 3}};
		assertMatrix(expected, x.ginv());
		assertMatrix(Matrix.create(expected).t().copy(), x.t().ginv());
		// Rank 1: the zero singular value is not inverted.
		assertMatrix(new double[][] {{0.25, 0.25}, {0.25, 0.25}},
				Matrix.create(new double[][] {{1, 1}, {1, 1}}).ginv());
	}

	@Test
	void cholesky() throws SingularException {
		Matrix l = Matrix.create(new double[][] {{4, 2}, {2, 3}}).cholesky();
		// 2·2 = 4, 2·1 = 2 and 1² + (√2)² = 3 rebuild the matrix.
		assertMatrix(new double[][] {{2, 0}, {1, Math.sqrt(2)}}, l);
	}

	@Test
	void singularMatrixFails() {
		// The second row is twice the first, so the determinant is 0.
		Matrix singular = Matrix.create(new double[][] {{1, 2}, {2, 4}});
		assertTrue(singular.isSingular());
		assertThrows(SingularException.class, singular::inv);
		assertThrows(SingularException.class, singular::cholesky);
	}

	@Test
	void sumAddedFromThreads() throws Exception {
		final int threads = 4, each = 20000;
		final MatrixSum sum = new MatrixSum(1, 1, threads * each);
		final Matrix one = Matrix.create(new double[][] {{1}});
		Thread[] adders = new Thread[threads];
		for (int t = 0; t < threads; t++) {
			adders[t] = new Thread(() -> {
				for (int k = 0; k < each; k++)
					sum.increment(one);
			});
			adders[t].start();
		}
		for (Thread adder : adders)
			adder.join(60000);
		// Delta 0: 80000 is exact in a double, so a single lost increment fails the test.
		assertEquals(threads * each, sum.elem(0, 0), 0);
	}
}
