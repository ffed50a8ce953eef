package talratia.simulation.logistic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import talratia.TestHome;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The K=2 main of the logistic calibration simulation writes its results into the output folder.
 */
public class ModelCalibrationSimulationTest {

	private static final Pattern NUMBER = Pattern.compile(":-?\\d+(\\.\\d+)?(E-?\\d+)?$");

	@Test
	public void writesResultsAndEstimatesOfBothRuns() throws Exception {
		File output = new File(TestHome.create(), "output");
		ModelCalibrationSimulation.main(new String[]{});
		String name = "Model contains X1 and domain intercepts";
		List<String> results = Files.readAllLines(new File(output, "results" + name + ".txt").toPath());
		assertTrue(results.stream().anyMatch(l -> l.contains("average mean(LGREG) in small") && NUMBER.matcher(l).find()),
				String.join("\n", results));
		for (String method : new String[]{"LGREG", "ModelCalPop", "ModelCalDomainLevel"}) {
			List<String> rows = Files.readAllLines(new File(output, "estimates" + method + "." + name + ".txt").toPath());
			// a header of domain columns, then one row for each of the K=2 runs
			assertEquals(3, rows.size(), method);
			String[] header = rows.get(0).trim().split(" ");
			for (String row : rows.subList(1, 3)) {
				String[] cells = row.trim().split(" +");
				assertEquals(header.length, cells.length, method);
				for (int c = 0; c < cells.length; c += 2)
					assertTrue(Double.isFinite(Double.parseDouble(cells[c])), method + ": " + row);
			}
		}
	}
}
