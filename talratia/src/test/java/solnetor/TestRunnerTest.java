package solnetor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import solnetor.messages.MessagePassed;

import java.lang.reflect.Method;

import org.junit.jupiter.api.BeforeAll;

/**
 * A test case of the program's own kit, run through its TestRunner.
 */
public class TestRunnerTest {

	/**
	 * The kit carries its checks in assert statements; they hold for the solnetor classes
	 * initialized from here on, as TestCase.main arranges it.
	 */
	@BeforeAll
	public static void enableAsserts() {
		// Assertion status is fixed when a class is initialized, so this has to run before any
		// solnetor class is initialized.
		TestRunner.class.getClassLoader().setPackageAssertionStatus("solnetor", true);
	}

	/** One passing and one failing test method. */
	public static class Arithmetic extends TestCase {
		public void testSum() {
			assertEquals(2, 1 + 1);
		}

		public void testProduct() {
			// Fails on purpose, because 2 * 2 is 4.
			assertEquals(5, 2 * 2);
		}
	}

	/** Passing test methods only. */
	public static class Passing extends TestCase {
		public void testSum() {
			assertEquals(2, 1 + 1);
		}
	}

	@org.junit.jupiter.api.Test
	public void failingAssertTurnsRed() {
		TestRunner runner = new TestRunner(new Arithmetic());
		runner.run();
		assertTrue(runner.isRed());
		// Both methods are found and run: one passes, one ends in an AssertionError.
		assertEquals(2, runner.count(Method.class));
		assertEquals(1, runner.count(MessagePassed.class));
		assertEquals(1, runner.count(AssertionError.class));
	}

	@org.junit.jupiter.api.Test
	public void passingCaseIsGreen() {
		// The runner takes a suite as well as a single case.
		TestRunner runner = new TestRunner(new TestSuite(new Passing()));
		runner.run();
		assertFalse(runner.isRed());
		assertEquals(1, runner.count(MessagePassed.class));
	}
}
