/*
 * Checks that Types.smallestType picks the narrowest integer wrapper that holds a whole value, and
 * Double for fractions, for magnitudes beyond Long and for NaN.
 */
package util.math;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TypesTest {

	@Test
	void smallestTypeOfNumbers() {
		// -128 is the lowest byte and 128 is one past the highest, so these two pin the byte
		// boundary.
		assertEquals(Byte.class, Types.smallestType(Long.valueOf(-128)));
		assertEquals(Short.class, Types.smallestType(Long.valueOf(128)));
		assertEquals(Integer.class, Types.smallestType(Integer.valueOf(40000)));
		assertEquals(Long.class, Types.smallestType(Long.valueOf(Long.MAX_VALUE)));
		assertEquals(Double.class, Types.smallestType(Double.valueOf(1.5)));
	}

	@Test
	void smallestTypeOfDoubles() {
		assertEquals(Byte.class, Types.smallestType(3.0));
		assertEquals(Integer.class, Types.smallestType(-40000.0));
		assertEquals(Long.class, Types.smallestType(1e12));
		assertEquals(Double.class, Types.smallestType(1e30));
		assertEquals(Double.class, Types.smallestType(Double.NaN));
	}
}
