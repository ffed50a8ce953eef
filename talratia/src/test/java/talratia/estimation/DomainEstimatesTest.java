package talratia.estimation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static talratia.estimation.EstimationBook.AREA;
import static talratia.estimation.EstimationBook.POP_AREA;
import static talratia.estimation.EstimationBook.POP_X;
import static talratia.estimation.EstimationBook.POP_Y;
import static talratia.estimation.EstimationBook.W;
import static talratia.estimation.EstimationBook.X;
import static talratia.estimation.EstimationBook.Y;

import talratia.Main;
import talratia.classes.ClassDef;
import talratia.classes.RangeSet;
import talratia.classes.SingleClass;
import talratia.classification.Classifier;
import talratia.classification.SingleClassification;
import talratia.data.DatasetIF;
import talratia.data.role.CurrentData;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainIF;
import talratia.mixed.MixedModelResultsIF;
import talratia.regression.RegressionPage;
import talratia.regression.RegressionProxy;
import talratia.regression.modelgroups.LinearRegressionGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

import Jama.Matrix;

import util.concurrent.Background;
import util.gui.ButtonIF;
import util.gui.CheckBoxIF;
import util.gui.ComboBoxIF;
import util.lists.AliasedList;

/**
 * Domain totals of HT, GREG, SYN and EBLUP chosen on the estimation page, against computations
 * made in the test from the data of {@link EstimationBook}, and the tables made by "Calculate".
 */
public class DomainEstimatesTest {

	/** The estimator chosen on the page with the model, calculated. */
	private static DomainEstimator chosen(String type, String name, talratia.models.ModelProxy proxy)
			throws Exception {
		EstimationBook book = EstimationBook.get();
		book.methodPage.setSelected(type, proxy);
		DomainEstimator estimator = book.methodPage.estimator(name);
		estimator.calculate().get();
		return estimator;
	}

	/** Rows of x = (1, x) of the sample. */
	private static Matrix sampleX() {
		Matrix x = new Matrix(X.length, 2);
		for (int k = 0; k < X.length; k++) {
			x.set(k, 0, 1);
			x.set(k, 1, X[k]);
		}
		return x;
	}

	/** Sums of x'b over the population of each area, and the sample sums of w (y - x'b). */
	private static double[][] fitAndResidualSums(double b0, double b1) {
		double[][] sums = new double[2][4];
		for (int k = 0; k < POP_X.length; k++)
			sums[0][(int) POP_AREA[k] - 1] += b0 + b1 * POP_X[k];
		for (int k = 0; k < X.length; k++)
			sums[1][(int) AREA[k] - 1] += W[k] * (Y[k] - b0 - b1 * X[k]);
		return sums;
	}

	@Test
	public void htTotalsAreWeightedSumsOfY() throws Exception {
		EstimationBook book = EstimationBook.get();
		DomainEstimator ht = chosen("HT", "HT", book.regression);
		double[] expected = new double[4];
		for (int k = 0; k < AREA.length; k++)
			expected[(int) AREA[k] - 1] += W[k] * Y[k];
		assertArrayEquals(expected, EstimationBook.byDomain(ht.value()), 1e-9);
	}

	/**
	 * With the OLS fit b = (XᵀX)⁻¹Xᵀy solved by JAMA, SYN is the sum of x'b over the area in the
	 * population and GREG adds the sample sum of w (y - x'b) in the area.
	 */
	@Test
	public void gregAndSynFollowFromTheRegressionFit() throws Exception {
		EstimationBook book = EstimationBook.get();
		Matrix x = sampleX();
		Matrix b = x.solve(new Matrix(Y, Y.length));
		double[][] sums = fitAndResidualSums(b.get(0, 0), b.get(1, 0));
		double[] greg = new double[4];
		for (int d = 0; d < 4; d++)
			greg[d] = sums[0][d] + sums[1][d];
		assertArrayEquals(sums[0],
				EstimationBook.byDomain(chosen("SYN", "SYN", book.regression).value()), 1e-9);
		assertArrayEquals(greg,
				EstimationBook.byDomain(chosen("GREG", "GREG-OLS", book.regression).value()), 1e-9);
	}

	/**
	 * Model groups of areas 1-2 and 3-4: each area takes the OLS fit of its group's sample, so
	 * area 4 without sample gets the fit of areas 3-4 only.
	 */
	@Test
	public void gregWithModelGroupsUsesTheFitOfTheAreasGroup() throws Exception {
		EstimationBook book = EstimationBook.get();
		LinearRegressionGroup groups = new LinearRegressionGroup(halves(),
				Main.book().page(RegressionPage.class).modelShown());
		RegressionProxy proxy = new RegressionProxy("Halves", groups.results());

		double[] expected = new double[4];
		for (int half = 0; half < 2; half++) {
			List<Integer> units = new ArrayList<>();
			for (int k = 0; k < AREA.length; k++)
				if ((int) (AREA[k] - 1) / 2 == half)
					units.add(k);
			Matrix x = new Matrix(units.size(), 2);
			Matrix y = new Matrix(units.size(), 1);
			for (int i = 0; i < units.size(); i++) {
				x.set(i, 0, 1);
				x.set(i, 1, X[units.get(i)]);
				y.set(i, 0, Y[units.get(i)]);
			}
			Matrix b = x.solve(y);
			double[][] sums = fitAndResidualSums(b.get(0, 0), b.get(1, 0));
			for (int d = 2 * half; d < 2 * half + 2; d++)
				expected[d] = sums[0][d] + sums[1][d];
		}
		assertArrayEquals(expected,
				EstimationBook.byDomain(chosen("GREG", "GREG-OLS", proxy).value()), 1e-9);
	}

	/** Areas 1-2 and 3-4 of the population. */
	private static SingleClassification halves() {
		DatasetIF population = CurrentData.population().actor();
		List<ClassDef> halves = new ArrayList<>();
		halves.add(new SingleClass(population.variable("area"), new RangeSet(1, 2)));
		halves.add(new SingleClass(population.variable("area"), new RangeSet(3, 4)));
		return new SingleClassification(population, population.variable("area"), halves);
	}

	/**
	 * Domains of two areas each do not lie in the area of one random intercept, so the MSE of
	 * EBLUP is not given for them, from the first calculation on.
	 */
	@Test
	public void eblupMseOfDomainsAcrossAreasIsNaN() throws Exception {
		EstimationBook book = EstimationBook.get();
		DomainDefinition domains = new DomainDefinition(new AliasedList<Classifier>());
		domains.setActor(halves());
		MCPE mcpe = new MCPE(chosen("EBLUP", "EBLUP(Y)", book.mixed), domains, book.mixed);
		mcpe.calculate().get();
		for (DomainIF domain : domains.populationDomains().domainsInData())
			assertTrue(Double.isNaN(mcpe.value(domain)), domain.toString());
	}

	/**
	 * Given φ and σ² of the fitted model, b = (XᵀV⁻¹X)⁻¹XᵀV⁻¹y and u = φZᵀV⁻¹(y - Xb) with
	 * V = I + φZZᵀ, solved by JAMA; EBLUP(Y) of an area is its sample sum of y plus x'b + u over
	 * its units outside the sample. It lies between the synthetic Σ x'b and the direct
	 * Σ x'b + N ē of the area, ē the mean of y - x'b in its sample.
	 */
	@Test
	public void eblupFromTheMixedModelEquationsLiesBetweenDirectAndSynthetic() throws Exception {
		EstimationBook book = EstimationBook.get();
		DomainEstimator eblup = chosen("EBLUP", "EBLUP(Y)", book.mixed);
		double phi = ((MixedModelResultsIF) book.mixed.model()).randomEffects().get(0).phi().value();
		int n = AREA.length;
		Matrix x = sampleX();
		Matrix z = new Matrix(n, 3);
		for (int k = 0; k < n; k++)
			z.set(k, (int) AREA[k] - 1, 1);
		Matrix vInv = Matrix.identity(n, n).plus(z.times(z.transpose()).times(phi)).inverse();
		Matrix y = new Matrix(Y, n);
		Matrix b = x.transpose().times(vInv).times(x).inverse().times(x.transpose()).times(vInv).times(y);
		Matrix u = z.transpose().times(vInv).times(y.minus(x.times(b))).times(phi);

		double[] synthetic = new double[4], direct = new double[4], expected = new double[4];
		double[] size = new double[4], sampleSize = new double[4], residuals = new double[4];
		for (int k = 0; k < POP_X.length; k++) {
			int d = (int) POP_AREA[k] - 1;
			synthetic[d] += b.get(0, 0) + b.get(1, 0) * POP_X[k];
			size[d]++;
			expected[d] += b.get(0, 0) + b.get(1, 0) * POP_X[k] + (d < 3 ? u.get(d, 0) : 0);
		}
		for (int k = 0; k < n; k++) {
			int d = (int) AREA[k] - 1;
			sampleSize[d]++;
			residuals[d] += Y[k] - b.get(0, 0) - b.get(1, 0) * X[k];
			expected[d] += Y[k] - b.get(0, 0) - b.get(1, 0) * X[k] - u.get(d, 0);
		}
		double[] values = EstimationBook.byDomain(eblup.value());
		assertArrayEquals(expected, values, 1e-6);
		for (int d = 0; d < 4; d++) {
			direct[d] = synthetic[d] + (sampleSize[d] > 0 ? size[d] * residuals[d] / sampleSize[d] : 0);
			assertTrue(Math.min(direct[d], synthetic[d]) - 1e-9 <= values[d]
					&& values[d] <= Math.max(direct[d], synthetic[d]) + 1e-9, "area " + (d + 1));
		}
	}

	/**
	 * "Calculate" with "Variance and MSE" and "Random Effects" gives the EBLUP(Y) its table of
	 * √MSE and √g1..√g4, all filled: with n and N the sample and population sizes of an area,
	 * g1 = σ²(N - n)²φ/(1 + nφ) and g4 = σ²(N - n), and MSE = g1 + g2 + 2 g3 + g4. Area 4 has no
	 * sample, so its predicted effect does not depend on φ and g3 is zero there. The random
	 * intercepts and their standard errors come in their own columns, and the true values, the
	 * population sums of y, in the last one.
	 */
	@Test
	public void calculateFillsMseRandomEffectAndTrueValueColumns() throws Exception {
		EstimationBook book = EstimationBook.get();
		book.methodPage.setSelected("EBLUP", book.mixed);
		Background.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				for (String option : new String[]{"Variance and MSE", "Random Effects"})
					book.methodPage.tables().gui().get(CheckBoxIF.class, option).setSelected(true);
			}
		});
		Map<String, double[]> columns = calculate(book);

		MixedModelResultsIF model = (MixedModelResultsIF) book.mixed.model();
		double phi = model.randomEffects().get(0).phi().value();
		double sigma2 = model.sigma2();
		double[] sizes = columns.get("PopulationSize"), sampleSizes = columns.get("SampleSize");
		double[] g1 = columns.get("g1ofEBLUP(Y)"), g2 = columns.get("g2ofEBLUP(Y)");
		double[] g3 = columns.get("g3ofEBLUP(Y)"), g4 = columns.get("g4ofEBLUP(Y)");
		double[] mse = columns.get("MSEofEBLUP(Y)");
		double[] truth = new double[4];
		for (int k = 0; k < POP_Y.length; k++)
			truth[(int) POP_AREA[k] - 1] += POP_Y[k];
		for (int d = 0; d < 4; d++) {
			double outside = sizes[d] - sampleSizes[d];
			assertEquals(Math.sqrt(sigma2 * outside * outside * phi / (1 + sampleSizes[d] * phi)), g1[d], 1e-9);
			assertEquals(Math.sqrt(sigma2 * outside), g4[d], 1e-9);
			assertTrue(g2[d] > 0);
			assertTrue(d == 3 ? g3[d] == 0 : g3[d] > 0);
			assertEquals(g1[d] * g1[d] + g2[d] * g2[d] + 2 * g3[d] * g3[d] + g4[d] * g4[d],
					mse[d] * mse[d], 1e-9);
		}
		assertArrayEquals(EstimationBook.byDomain(book.methodPage.estimator("Random Intercepts of Mixed").value()),
				columns.get("RandomInterceptsofMixed"), 1e-9);
		for (double std : columns.get("Std.ErrorofRandomInterceptsofMixed"))
			assertTrue(std > 0);
		assertArrayEquals(truth, columns.get("Truevalues"), 1e-9);
	}

	/**
	 * Clicks "Calculate" and waits for the new totals tables.
	 *
	 * @return the columns of the totals tables by their headers without markup and spaces
	 */
	private static Map<String, double[]> calculate(EstimationBook book) throws Exception {
		final List<Object> tables = new ArrayList<>();
		final Object[] previous = new Object[1];
		Background.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				ComboBoxIF box = book.methodPage.tables().output().get(ComboBoxIF.class);
				previous[0] = box.getModel().getSize() > 0 ? box.getModel().getElementAt(0) : null;
				book.methodPage.gui().get(ButtonIF.class, "calculate").doClick();
			}
		});
		for (int wait = 0; wait < 600 && tables.isEmpty(); wait++) {
			Thread.sleep(100);
			Background.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					ComboBoxIF box = book.methodPage.tables().output().get(ComboBoxIF.class);
					if (box.getModel().getSize() > 0 && box.getModel().getElementAt(0) != previous[0])
						for (int i = 0; i < box.getModel().getSize(); i++)
							tables.add(box.getModel().getElementAt(i));
				}
			});
		}
		assertTrue(!tables.isEmpty(), "No new tables");
		final Map<String, double[]> columns = new HashMap<>();
		Background.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				for (Object table : tables) {
					if (!table.toString().startsWith("Totals"))
						continue;
					TableModel model = ((DomainTable) table).model();
					for (int c = 0; c < model.getColumnCount(); c++) {
						if (!(model.getValueAt(0, c) instanceof Number))
							continue;
						double[] values = new double[model.getRowCount()];
						for (int r = 0; r < values.length; r++)
							values[r] = ((Number) model.getValueAt(r, c)).doubleValue();
						columns.put(model.getColumnName(c).replaceAll("<[^>]*>|&#[0-9]+;|\\s", ""), values);
					}
				}
			}
		});
		return columns;
	}
}
