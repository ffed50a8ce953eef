/*
 * Checks a running mean kept for each key: its value, how many values were added, and a null mean
 * with zero count for a key never added.
 */
package util.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class IncrementalMeansTest {

	@Test
	void runningMeanPerKey() {
		IncrementalMeans<String> means = new IncrementalMeans<String>();
		means.add("a", 2);
		means.add("b", 1.5);
		means.add("a", 4);
		means.add("a", 9.0);
		// (2 + 4 + 9) / 3 = 5.
		assertEquals(5.0, means.get("a"), 1e-12);
		assertEquals(3, means.frequency("a"));
		assertEquals(1.5, means.get("b"), 1e-12);
		assertEquals(0, means.frequency("c"));
		assertNull(means.get("c"));
	}
}
