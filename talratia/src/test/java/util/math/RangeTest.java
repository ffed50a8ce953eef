/*
 * Checks Range membership at open and closed ends, overlaps between ranges of mixed number types,
 * the interval text, and a percentage range whose bounds map to values of a sorted vector.
 */
package util.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import matrix.Vec;
import talratia.classes.RangeSet;

class RangeTest {

	@Test
	void containsRespectsOpenEnds() {
		Range<Double> range = new Range<Double>(1.0, 2.0, true, false);
		assertTrue(range.contains(1.0));
		assertTrue(range.contains(1.5));
		assertFalse(range.contains(2.0));
		assertFalse(range.contains(0.5));
		// The open lower end excludes 1.0 although the bounds are Integers and the point is a
		// Double.
		assertFalse(new Range<Integer>(1, 2, false, true).contains(1.0));
		assertFalse(new NullRange().contains(Double.NaN));
	}

	@Test
	void overlapsOnlyWhereBothContainThePoint() {
		RangeDefinition closedOpen = new Range<Integer>(1, 2, true, false);
		// [1,2) and [2,3] share no point, since 2 lies outside the first, while [1,2] and [2,3]
		// share 2.
		assertFalse(closedOpen.overlaps(new Range<Integer>(2, 3)));
		assertFalse(new Range<Integer>(2, 3).overlaps(closedOpen));
		assertTrue(new Range<Integer>(1, 2).overlaps(new Range<Integer>(2, 3)));
		assertTrue(closedOpen.overlaps(new Range<Double>(1.9, 5.0, false, false)));
		assertFalse(closedOpen.overlaps(new Range<Integer>(3, 4)));
	}

	@Test
	void textIsIntervalNotation() {
		assertEquals("[1,2)", new Range<Double>(1.0, 2.0, true, false).toString());
		assertEquals("(0.5,3]", new Range<Double>(0.5, 3.0, false, true).toString());
		assertEquals(new Range<Integer>(1, 2), new Range<Double>(1.0, 2.0));
	}

	/**
	 * A range set of a percentage range shows the percentages but tests the values.
	 */
	@Test
	void percentageRangeTestsValuesAndShowsPercentages() {
		Vec sorted = Vec.create(new double[] {10, 20, 30, 40}).sorted();
		RangeSet set = new RangeSet(new PercentageRange(sorted, 0.0, 50.0, true, false));
		assertEquals("[0%,50%)", set.toString());
		// Over 10, 20, 30, 40 the 0% bound gives 10 and 50% gives 25, midway between 20 and 30, so
		// 25 falls on the open end.
		assertEquals(10.0, set.min());
		assertEquals(25.0, set.max());
		assertTrue(set.containsNumber(20.0));
		assertFalse(set.containsNumber(25.0));
	}
}
