package talratia.simulation.informative;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import talratia.Main;
import talratia.TestHome;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import quaneria.PseudoComponentFactory;

import util.gui.ComponentFactoryProxy;

/**
 * One run of the informative-sampling simulation with the analyzer that has no x and no random
 * effects: its fixed-effects branch fits OLS and gives GREG beside the true values.
 */
public class InfoSuperSimulatorTest {

	@Test
	public void oneRunWritesGregAgainstTheTruth() throws Exception {
		File output = new File(TestHome.create(), "output");
		// Pseudo components let the program run without a display.
		ComponentFactoryProxy.setFactory(new PseudoComponentFactory());
		new Main().show();
		// The constructor runs the simulation: the analyzer is given by class name, with one run.
		new InfoSuperSimulator("talratia.simulation.informative.InfoAnalyzer0", 1);
		// The analyzer's name as it stands, which names the output files.
		String name = "Ei x, ei satunnaisefekteja";
		String results = new String(Files.readAllBytes(new File(output, "results" + name + ".txt").toPath()));
		assertTrue(results.matches("(?s)size of domain group small:\\d+\\R   average true mean in small:.*"), results);
		assertTrue(results.contains("average mean(GREG) in large:"), results);
		List<String> rows = Files.readAllLines(new File(output, "estimatesGREG." + name + ".txt").toPath());
		// A header, then one row for the single run.
		assertEquals(2, rows.size());
		for (String cell : rows.get(1).trim().split(" +"))
			assertTrue(Double.isFinite(Double.parseDouble(cell)), rows.get(1));
	}
}
