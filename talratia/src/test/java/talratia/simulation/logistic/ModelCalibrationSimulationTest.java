package talratia.simulation.logistic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import talratia.Main;
import talratia.TestHome;
import talratia.simulation.PPSSample;
import talratia.simulation.SuperSimulator;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import quaneria.PseudoComponentFactory;

import util.gui.ComponentFactoryProxy;

/**
 * The logistic calibration simulation of the K=2 main, with its analyzer, sampler and population
 * model, on a small population: it writes its results into the output folder.
 */
public class ModelCalibrationSimulationTest {

	/**
	 * A colon, then a number ending the line, with optional decimals and exponent, as ":0.25" or
	 * ":1.5E-4".
	 */
	private static final Pattern NUMBER = Pattern.compile(":-?\\d+(\\.\\d+)?(E-?\\d+)?$");

	@Test
	public void writesResultsAndEstimatesOfBothRuns() throws Exception {
		File output = new File(TestHome.create(), "output");
		ComponentFactoryProxy.setFactory(new PseudoComponentFactory());
		new Main().show();
		// Each of the 100 domains has sample units for its intercept, and the systematic PPS sample
		// by x1 (1 to 11) takes no unit twice while n stays under about half of N.
		int N = 3000, n = 1600;
		LogisticSuperPopulation population = new LogisticSuperPopulation(N);
		PPSSample sampler = new PPSSample(LogisticSuperPopulation.SIZE);
		AnalyzerSCX1 analyzer = new AnalyzerSCX1(population);
		analyzer.setSampler(sampler);
		// Two runs; the results are written into the output folder of the test home.
		new SuperSimulator(population, sampler, analyzer, N, n, 2);
		String name = "Model contains X1 and domain intercepts";
		List<String> results = Files.readAllLines(new File(output, "results" + name + ".txt").toPath());
		assertTrue(results.stream().anyMatch(l -> l.contains("average mean(LGREG) in small") && NUMBER.matcher(l).find()),
				String.join("\n", results));
		for (String method : new String[]{"LGREG", "ModelCalPop", "ModelCalDomainLevel"}) {
			List<String> rows = Files.readAllLines(new File(output, "estimates" + method + "." + name + ".txt").toPath());
			// a header of domain columns, then one row for each of the K=2 runs
			assertEquals(3, rows.size(), method);
			// The header is split on single spaces, the rows on runs of spaces, and both must give
			// the same count.
			String[] header = rows.get(0).trim().split(" ");
			for (String row : rows.subList(1, 3)) {
				String[] cells = row.trim().split(" +");
				assertEquals(header.length, cells.length, method);
				// Only every second cell, from the first on, is read as a number.
				for (int c = 0; c < cells.length; c += 2)
					assertTrue(Double.isFinite(Double.parseDouble(cells[c])), method + ": " + row);
			}
		}
	}
}
