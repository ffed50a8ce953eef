package talratia.regression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.table.TableModel;

import matrix.Vec;

import org.junit.jupiter.api.Test;

import util.concurrent.Background;
import util.gui.ComponentIF;
import util.gui.LabelIF;

/**
 * A variable entered twice (x1copy equals x1) makes the design singular: the page shows its
 * "Singular" warning, keeps a least-squares fit and still shows the table; removing the copy
 * takes the warning away.
 */
public class SingularDesignTest {

	/**
	 * Default text of the label's tooltip while the design is singular; waitForWarning compares it
	 * with equals, so it must match exactly, trailing space included.
	 */
	private static final String TIP = "X variables are linearly dependent.  Try removing one of them. ";

	@Test
	public void variableEnteredTwiceGivesTheWarning() throws Exception {
		RegressionRun run = new RegressionRun();
		run.useWeights(false);
		run.tick(true, "x1", "x1copy");
		InteractiveLinearRegression model = run.model();
		assertTrue(model.isValid());
		assertTrue(model.method().singular());
		waitForWarning(run, TIP);
		// The fitted values are those of least squares on 1 and x1.
		double[] ones = new double[12];
		// The constant column needs one entry for each observation of y, or it cannot stand beside
		// x1 in the fit.
		Arrays.fill(ones, 1.0);
		double[] e = RegressionRun.leastSquares(RegressionRun.column("y", 0), ones, RegressionRun.column("x1", 0))[2];
		Vec residual = model.residual().value();
		for (int i = 0; i < e.length; i++)
			assertEquals(e[i], residual.elem(i), 1e-9);
		TableModel shown = run.showTable();
		// β of the copy is shown; its standard error is not defined
		assertNotEquals(null, RegressionRun.cell(shown, 1, "x1copy", 2));
		assertEquals("-", RegressionRun.cell(shown, 1, "x1copy", 3));
		// The same model object is read again below, so it follows the ticks without being fetched
		// anew.
		run.tick(false, "x1copy");
		assertFalse(model.method().singular());
		// With the copy gone the label's tooltip goes back to its default text.
		waitForWarning(run, "A message may appear here.");
	}

	/**
	 * Waits for the tooltip of the page's "Singular" label, set later on the GUI thread.
	 */
	private void waitForWarning(final RegressionRun run, String tip) throws InterruptedException {
		final AtomicReference<String> shown = new AtomicReference<String>();
		// Polls up to 100 times, 50 ms apart (about five seconds), reading the label on the GUI
		// thread each time.
		for (int wait = 0; wait < 100 && !tip.equals(shown.get()); wait++) {
			Thread.sleep(50);
			Background.invokeAndWait(new Runnable() {
				public void run() {
					for (ComponentIF c : run.run.regressionPage.gui().components())
						if (c instanceof LabelIF && ((LabelIF) c).getText().contains(" Singular "))
							shown.set(((LabelIF) c).getToolTipText());
				}
			});
		}
		assertEquals(tip, shown.get());
	}
}
