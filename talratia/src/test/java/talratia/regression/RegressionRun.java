package talratia.regression;

import talratia.Heard;
import talratia.TestHome;
import talratia.data.DatasetIF;
import talratia.data.imported.DataImporter;
import talratia.data.imported.TextImport;
import talratia.data.role.CurrentData;
import talratia.models.ModelProxyIF;
import talratia.models.ModelResultsIF;
import talratia.models.ModelStorage;
import talratia.tests.TestEndToEnd;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.table.TableModel;

import quaneria.TestThread;

import util.concurrent.Background;
import util.gui.ButtonIF;
import util.gui.CheckBoxIF;
import util.tests.TargetedCommand;

/**
 * The program started as it starts itself, with sample.txt and population.txt of this package
 * imported by the text importer and set on the Data page, y as the response and w as the weight;
 * and the user's steps on the regression page.
 */
class RegressionRun {

	final TestEndToEnd run;
	final DatasetIF sample;

	RegressionRun() throws Exception {
		// The test home is created before the program starts in it.
		TestHome.create();
		run = new TestEndToEnd();
		run.setUp();
		sample = load("sample.txt");
		DatasetIF population = load("population.txt");
		// The roles of the sample's variables empty themselves when they hear of the new sample,
		// in the background; as the user, choose them after that.
		List<Heard> newData = Heard.newData();
		run.setSample(sample);
		run.setPopulation(population);
		Heard.await(newData, "data");
		// The new weight and response refit the model in their listeners; as the user, wait for
		// that before ticking variables.
		List<Heard> newVariables = Arrays.asList(new Heard(CurrentData.sample().weight().listeners()),
				new Heard(CurrentData.sample().response().listeners()));
		run.setWeight("w");
		run.setResponse("y");
		Heard.await(newVariables, "weight and response");
	}

	InteractiveLinearRegression model() {
		return run.regressionPage.modelShown();
	}

	/**
	 * Ticks (or unticks) the variables in the "In" column of the page's table, waiting while the
	 * table is closed for an update as the user does.
	 */
	void tick(final boolean in, String... names) throws Exception {
		final List<AuxiliaryVariable> xs = new ArrayList<AuxiliaryVariable>();
		for (String name : names)
			xs.add(new AuxiliaryVariable(sample, name));
		onTestThread(new Callable<Object>() {
			public Object call() throws Exception {
				for (AuxiliaryVariable x : xs)
					for (int wait = 0; wait < 200 && model().contains(x) != in; wait++) {
						if (in) model().table().include(x);
						else model().table().remove(x);
						if (model().contains(x) != in) Thread.sleep(50);
					}
				return null;
			}
		});
	}

	/**
	 * Sets the "Use Weights" box of the page.
	 */
	void useWeights(final boolean use) {
		Background.invokeAndWait(new Runnable() {
			public void run() {
				model().weightUse().gui().get(CheckBoxIF.class).setSelected(use);
			}
		});
	}

	/**
	 * Clicks "Show Table" and gives the table shown.
	 */
	TableModel showTable() throws Exception {
		final BlockingQueue<ModelTable> shown = new ArrayBlockingQueue<ModelTable>(1);
		// The command is added before the click so that READY is not missed. The queue holds one
		// table; a second READY before the poll would make add throw.
		model().add(new TargetedCommand<ModelTable>(ModelTable.READY, ModelTable.class) {
			public void command(ModelTable table) {
				shown.add(table);
			}
		});
		click(run.regressionPage.gui(), "Show Table");
		// If no table is ready within 30 s, poll gives null and .model() throws.
		return shown.poll(30, TimeUnit.SECONDS).model();
	}

	static void click(final util.gui.gridbag.GridBag grid, final String button) {
		Background.invokeAndWait(new Runnable() {
			public void run() {
				grid.get(ButtonIF.class, button).doClick();
			}
		});
	}

	/**
	 * @return the cell of the row whose column {@code key} is {@code row}, read on the GUI thread
	 */
	static String cell(final TableModel table, final int key, final String row, final int column) {
		final AtomicReference<String> value = new AtomicReference<String>();
		Background.invokeAndWait(new Runnable() {
			public void run() {
				// If several rows match, the last one wins; if none matches, the result is null.
				for (int r = 0; r < table.getRowCount(); r++)
					if (row.equals(String.valueOf(table.getValueAt(r, key))))
						value.set(String.valueOf(table.getValueAt(r, column)));
			}
		});
		return value.get();
	}

	/**
	 * Lists the stored regression models fitted with or without weights as the estimation page
	 * does, and gives the one selected when it is the only one listed.
	 */
	ModelResultsIF stored(final boolean usesWeights) {
		final AtomicReference<ModelResultsIF> found = new AtomicReference<ModelResultsIF>();
		Background.invokeAndWait(new Runnable() {
			public void run() {
				ModelStorage.get().show(run.methodPage.domainVariable(), RegressionProxy.class, usesWeights);
			}
		});
		// The proxy is read in a separate GUI task, after show has finished.
		Background.invokeAndWait(new Runnable() {
			public void run() {
				ModelProxyIF proxy = ModelStorage.get().proxy();
				found.set(proxy == null ? null : proxy.model());
			}
		});
		return found.get();
	}

	/**
	 * Runs the task in a thread that may touch the pseudo components without being the GUI thread.
	 */
	static <T> T onTestThread(Callable<T> task) throws Exception {
		FutureTask<T> future = new FutureTask<T>(task);
		new TestThread(future).start();
		// If the task does not finish in 120 s, get throws a TimeoutException.
		return future.get(120, TimeUnit.SECONDS);
	}

	private DatasetIF load(String name) throws Exception {
		return new DataImporter(new TextImport()).importFile(file(name)).get();
	}

	private static File file(String name) throws Exception {
		// The resource is looked up relative to this package; a missing file gives null from
		// getResource, and the next call throws.
		return new File(RegressionRun.class.getResource(name).toURI());
	}

	/**
	 * @return the column of sample.txt read as plain text, optionally only in rows with g = group
	 */
	static double[] column(String name, int group) throws Exception {
		// The first line holds the column names; values are separated by whitespace. With group 0
		// the g column is never read.
		List<String> lines = Files.readAllLines(file("sample.txt").toPath());
		List<String> names = Arrays.asList(lines.get(0).trim().split("\\s+"));
		List<Double> values = new ArrayList<Double>();
		for (String line : lines.subList(1, lines.size())) {
			String[] tokens = line.trim().split("\\s+");
			if (group == 0 || Double.parseDouble(tokens[names.indexOf("g")]) == group)
				values.add(Double.parseDouble(tokens[names.indexOf(name)]));
		}
		double[] column = new double[values.size()];
		for (int k = 0; k < column.length; k++)
			column[k] = values.get(k);
		return column;
	}

	/**
	 * Weighted least squares by the normal equations X'WX b = X'Wy, solved by Gauss-Jordan
	 * elimination, with the intercept as the first column.
	 * @return {b, standard errors sqrt(diag((X'WX)^-1) * sum(w e^2) / (n - p)), residuals}
	 */
	static double[][] leastSquares(double[] y, double[] w, double[]... x) {
		int n = y.length, p = x.length + 1;
		// Augmented matrix of p × (2p + 1): columns 0..p-1 hold X'WX, p..2p-1 the identity that
		// becomes the inverse, and 2p holds X'Wy. Two regressors give 3 × 7.
		double[][] a = new double[p][2 * p + 1];
		for (int i = 0; i < n; i++) {
			double[] row = new double[p];
			row[0] = 1;
			for (int j = 1; j < p; j++)
				row[j] = x[j - 1][i];
			for (int r = 0; r < p; r++) {
				for (int c = 0; c < p; c++)
					a[r][c] += w[i] * row[r] * row[c];
				a[r][2 * p] += w[i] * row[r] * y[i];
			}
		}
		for (int r = 0; r < p; r++)
			a[r][p + r] = 1;
		// Pivots are taken on the diagonal without row exchange, so each must be nonzero as
		// elimination proceeds; X'WX must be nonsingular.
		for (int c = 0; c < p; c++) {
			double pivot = a[c][c];
			for (int k = 0; k <= 2 * p; k++)
				a[c][k] /= pivot;
			for (int r = 0; r < p; r++)
				if (r != c) {
					double f = a[r][c];
					for (int k = 0; k <= 2 * p; k++)
						a[r][k] -= f * a[c][k];
				}
		}
		double[] b = new double[p];
		// The left block is now the identity, so column 2p holds b and diagonal entry p + r of the
		// middle block is (X'WX)^-1 at r, r.
		for (int r = 0; r < p; r++)
			b[r] = a[r][2 * p];
		double[] e = new double[n];
		double sse = 0;
		for (int i = 0; i < n; i++) {
			e[i] = y[i] - b[0];
			for (int j = 1; j < p; j++)
				e[i] -= b[j] * x[j - 1][i];
			sse += w[i] * e[i] * e[i];
		}
		double[] se = new double[p];
		for (int r = 0; r < p; r++)
			se[r] = Math.sqrt(a[r][p + r] * sse / (n - p));
		return new double[][]{b, se, e};
	}
}
