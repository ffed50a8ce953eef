package talratia.simulation.informative;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import talratia.Main;
import talratia.TestHome;
import talratia.data.DatasetIF;
import talratia.data.VecDataset;
import talratia.simulation.ExpDistribution;
import talratia.simulation.Normal;
import talratia.simulation.PPSSample;
import talratia.simulation.SuperPopulation;
import talratia.simulation.SuperPopulationIF;
import talratia.simulation.SuperSimulator;
import talratia.simulation.Uniform;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import matrix.IVec;
import matrix.Vec;

import org.junit.jupiter.api.Test;

import quaneria.PseudoComponentFactory;

import util.gui.ComponentFactoryProxy;

/**
 * Two runs of the informative-sampling simulation with a random intercept for each domain: each
 * fits the mixed model, gives EBLUP, Pseudo-EBLUP and the estimated effects and deletes the model,
 * and the results are written.
 */
public class MixedAnalyzerTest {

	@Test
	public void twoRunsWriteEblupBesideGreg() throws Exception {
		File output = new File(TestHome.create(), "output");
		ComponentFactoryProxy.setFactory(new PseudoComponentFactory());
		new Main().show();
		int N = 2000, n = 400;
		FewDomains population = new FewDomains(N);
		PPSSample sampler = new PPSSample("x1");
		InfoAnalyzerMixed0 analyzer = new InfoAnalyzerMixed0(population);
		analyzer.setSampler(sampler);
		assertTimeoutPreemptively(Duration.ofMinutes(5), () -> new SuperSimulator(population, sampler, analyzer, N, n, 2));
		String name = "Satunnaisefektit, ei X";
		String results = new String(Files.readAllBytes(new File(output, "results" + name + ".txt").toPath()));
		assertTrue(results.contains("average mean(PseudoEBLUP) in large:"), results);
		for (String method : new String[]{"GREG", "EBLUP", "PseudoEBLUP", "Effect"}) {
			List<String> rows = Files.readAllLines(new File(output, "estimates" + method + "." + name + ".txt").toPath());
			// a header of domain columns, then one row for each of the K=2 runs
			assertEquals(3, rows.size(), method);
			for (String row : rows.subList(1, 3))
				for (String cell : row.trim().split(" +"))
					assertTrue(Double.isFinite(Double.parseDouble(cell)), method + ": " + row);
		}
		// The estimators of the last run and the MSEs in each domain stay with the analyzer, for
		// the relative improvements of later analyzers.
		assertEquals(5, analyzer.domainEstimates("EBLUP").domains().size());
		assertEquals(5, analyzer.mse().get("GREG").domains().size());
		for (Double mse : analyzer.mse().get("EBLUP"))
			assertTrue(mse > 0, analyzer.mse().toString());
	}

	/**
	 * The model of InfoSuperPopulation with a random intercept only, in five domains instead of its
	 * hundred, for which EBLUP takes a minute: y = 1 + u + x1 + e, x1 the size of the PPS sample.
	 */
	private static class FewDomains extends SuperPopulation implements SuperPopulationIF {

		private static final int D = 5;
		private final int N;
		private Vec x1;
		private Vec u;
		private DatasetIF data;

		FewDomains(int N) {
			this.N = N;
		}

		@Override
		protected Vec ppsX() {
			return x1;
		}

		@Override
		public DatasetIF realization() {
			if (data == null) {
				x1 = simulate(N, "x1", new Uniform(1, 11));
				IVec label = simulatedLabels(N, "Label", new ExpDistribution(D, 0, 1));
				double[] ud = new double[D];
				Normal effect = new Normal(0, 1);
				for (int d = 0; d < D; d++)
					ud[d] = effect.realization();
				u = Vec.create(ud);
				Normal e = new Normal(0, 1);
				double[] y = new double[N];
				for (int k = 0; k < N; k++)
					y[k] = 1 + ud[label.elemObject(k)] + x1.elem(k) + e.realization();
				data = new VecDataset(label, x1, Vec.create("y", y));
			}
			return data;
		}

		@Override
		public boolean simulatesOnce() {
			return true;
		}

		@Override
		public Vec beta() {
			return Vec.create(new double[]{1, 1});
		}

		@Override
		public List<Vec> effects() {
			return Collections.singletonList(u);
		}

		@Override
		public String label() {
			return "Label";
		}

		@Override
		public List<String> x() {
			return Arrays.asList("x1");
		}
	}
}
