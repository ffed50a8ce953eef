package talratia.mixed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Jama.Matrix;

import talratia.data.DatasetIF;

import java.util.concurrent.atomic.AtomicReference;

import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

/**
 * "Show Table" of the Linear Mixed Model page after a REML fit with random intercepts of the
 * areas: the table of the estimates, whose standard errors of beta are those of the generalised
 * least squares estimator, sqrt(diag((X'V^-1 X)^-1)) with V = sigma2 (I + phi Z Z').
 */
public class MixedTableTest {

	@Test
	public void tableOfEstimatesWithStandardErrors() throws Exception {
		MixedBook book = new MixedBook();
		DatasetIF sample = book.importText("mixsample.txt");
		DatasetIF population = book.importText("mixpop.txt");
		book.regression(sample, population, "y", null, "x");
		book.classification("area");
		final MixedModel model = book.create();
		MixedBook.gui(() -> model.randomPart().selectRandomIntercept("C(area)"));
		MixedBook.awaitEffects(model, 1);
		MixedBook.fit(model, "REML");

		MixedBook.click(book.page.gui(), "Show Table");
		assertTrue(MixedBook.await(() -> book.page.output().gui().container().getGuiComponents().size() == 1));
		// The table that "Show Table" puts on the page, read on the GUI thread.
		final AtomicReference<Object[][]> shown = new AtomicReference<Object[][]>();
		MixedBook.gui(() -> {
			TableModel table = new MixedModelTable(model).model();
			Object[][] cells = new Object[table.getRowCount() + 1][table.getColumnCount()];
			for (int c = 0; c < table.getColumnCount(); c++) {
				cells[0][c] = table.getColumnName(c);
				for (int r = 0; r < table.getRowCount(); r++)
					cells[r + 1][c] = table.getValueAt(r, c);
			}
			shown.set(cells);
		});
		Object[][] table = shown.get();
		// beta0, beta1, phi and sigma2; the parameter of no correlations is left out.
		assertEquals(5, table.length);
		assertEquals("std. error", table[0][3]);
		assertTrue(Double.isNaN(((Number) table[3][3]).doubleValue()));
		assertTrue(Double.isNaN(((Number) table[4][3]).doubleValue()));

		double sigma2 = model.results().sigma2();
		double phi = model.randomEffects().get(0).phi().value().doubleValue();
		assertEquals(phi, ((Number) table[3][2]).doubleValue(), 1e-12);
		assertEquals(sigma2, ((Number) table[4][2]).doubleValue(), 1e-12);
		int n = sample.dim();
		Matrix x = new Matrix(n, 2);
		Matrix v = new Matrix(n, n);
		for (int i = 0; i < n; i++) {
			x.set(i, 0, 1);
			x.set(i, 1, sample.variable("x").elem(i));
			for (int j = 0; j < n; j++)
				v.set(i, j, sigma2 * ((i == j ? 1 : 0) + (sample.variable("area").elem(i) == sample.variable("area").elem(j) ? phi : 0)));
		}
		Matrix covb = x.transpose().times(v.inverse()).times(x).inverse();
		for (int k = 0; k < 2; k++)
			assertEquals(Math.sqrt(covb.get(k, k)), ((Number) table[k + 1][3]).doubleValue(), 1e-9);
	}
}
