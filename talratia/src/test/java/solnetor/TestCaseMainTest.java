package solnetor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * A test case started through TestCase.main, in its own process as the kit is run: the report
 * comes after a test longer than the deadlock observer's patience, and the process then ends.
 */
public class TestCaseMainTest {

	/** Busy for longer than the observer's fifteen stuck checks, then a failing assert. */
	public static class LongCase extends TestCase {
		public static void main(String[] args) {
			TestCase.main(args);
		}

		public void testLong() {
			// 17 seconds outlasts the observer's fifteen stuck checks, so the report has to come
			// after it has fired.
			long end = System.currentTimeMillis() + 17000;
			double x = 0;
			while (System.currentTimeMillis() < end)
				x += Math.sqrt(x + 1);
			// The printed line lets the parent check that the long test ran to its end.
			System.out.println("long test done " + (x > 0));
		}

		public void testFails() {
			// This fails only with assertions on, which the child gets through -ea.
			assert 1 + 1 == 3 : "one and one";
		}
	}

	@Test
	public void reportsRedAfterALongTestAndEnds() throws Exception {
		File out = File.createTempFile("testcase", ".txt");
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").toString(), "-ea",
				"-cp", System.getProperty("java.class.path"), LongCase.class.getName())
				.redirectErrorStream(true).redirectOutput(out).start();
		// Gives false if the child still runs after 90 seconds. It is then killed, so a hung child
		// fails the test instead of blocking the build.
		boolean ended = process.waitFor(90, TimeUnit.SECONDS);
		process.destroyForcibly();
		// Read only after the child is gone, so the output is complete.
		String output = new String(Files.readAllBytes(out.toPath()));
		assertTrue(ended, output);
		assertTrue(output.contains("long test done true") && output.contains("RED")
				&& output.contains("one and one"), output);
	}
}
