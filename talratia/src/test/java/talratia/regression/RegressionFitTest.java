package talratia.regression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import talratia.parameters.BetaParameter;

import java.util.Arrays;
import java.util.List;

import javax.swing.table.TableModel;

import matrix.Vec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The fixed effects model fitted on the regression page by WLS and by OLS gives the β, standard
 * errors and t of the normal equations solved here by hand, in the page's table, in "Show Table"
 * and in the model stored for the estimation page.
 */
public class RegressionFitTest {

	private static RegressionRun run;
	private static final List<String> X = Arrays.asList("1", "x1", "x2");

	@BeforeAll
	public static void start() throws Exception {
		run = new RegressionRun();
	}

	@Test
	public void weightedFitIsWeightedLeastSquares() throws Exception {
		run.useWeights(true);
		run.tick(true, "x1", "x2");
		assertTrue(run.model().method().usesWeights());
		checkFit(RegressionRun.column("w", 0));
	}

	@Test
	public void unweightedFitIsLeastSquares() throws Exception {
		// the program's own driver turns the weights off
		run.useWeights(true);
		RegressionRun.onTestThread(() -> {
			run.run.useOLS();
			return null;
		});
		run.tick(true, "x1", "x2");
		assertFalse(run.model().method().usesWeights());
		double[] ones = new double[12];
		Arrays.fill(ones, 1.0);
		double[][] fit = checkFit(ones);
		// g is not in the model: the table shows its correlation with the residual, and its t in
		// the model it is added to
		double[] g = RegressionRun.column("g", 0);
		double[][] withG = RegressionRun.leastSquares(RegressionRun.column("y", 0), ones,
				RegressionRun.column("x1", 0), RegressionRun.column("x2", 0), g);
		TableModel table = run.model().table().model();
		assertEquals(correlation(fit[2], g), number(RegressionRun.cell(table, 0, "g", 2)), 5e-4);
		assertEquals(withG[0][3] / withG[1][3], number(RegressionRun.cell(table, 0, "g", 4)), 5e-4);
	}

	/**
	 * @return the independent fit: β, standard errors, residuals
	 */
	private double[][] checkFit(double[] weights) throws Exception {
		double[][] expected = RegressionRun.leastSquares(RegressionRun.column("y", 0), weights,
				RegressionRun.column("x1", 0), RegressionRun.column("x2", 0));
		InteractiveLinearRegression model = run.model();
		assertEquals(X, model.x().names());
		TableModel shown = run.showTable();
		TableModel interactive = model.table().model();
		for (AuxiliaryVariable x : model.xVariables()) {
			int k = X.indexOf(x.nameString());
			double beta = expected[0][k], se = expected[1][k];
			assertEquals(beta, model.beta(x), 1e-9);
			assertEquals(se, model.std_err((BetaParameter) model.beta().elem(x)), 1e-9);
			assertEquals(beta, number(RegressionRun.cell(shown, 1, x.nameString(), 2)), 5e-4);
			assertEquals(se, number(RegressionRun.cell(shown, 1, x.nameString(), 3)), 5e-4);
			if (k > 0) {
				assertEquals(beta / se, number(RegressionRun.cell(shown, 1, x.nameString(), 4)), 5e-4);
				assertEquals(beta, number(RegressionRun.cell(interactive, 0, x.nameString(), 3)), 5e-4);
				assertEquals(beta / se, number(RegressionRun.cell(interactive, 0, x.nameString(), 4)), 5e-4);
			}
		}
		RegressionResultsIF stored = (RegressionResultsIF) run.stored(model.method().usesWeights());
		assertEquals(model.method().usesWeights(), stored.methodUsesWeights());
		Vec beta = stored.beta();
		for (int k = 0; k < stored.xVariables().size(); k++)
			assertEquals(expected[0][X.indexOf(stored.xVariables().get(k).nameString())], beta.elem(k), 1e-9);
		return expected;
	}

	private static double number(String cell) {
		return Double.parseDouble(cell);
	}

	private static double correlation(double[] a, double[] b) {
		double ma = 0, mb = 0, sab = 0, saa = 0, sbb = 0;
		for (int i = 0; i < a.length; i++) {
			ma += a[i] / a.length;
			mb += b[i] / b.length;
		}
		for (int i = 0; i < a.length; i++) {
			sab += (a[i] - ma) * (b[i] - mb);
			saa += (a[i] - ma) * (a[i] - ma);
			sbb += (b[i] - mb) * (b[i] - mb);
		}
		return sab / Math.sqrt(saa * sbb);
	}
}
