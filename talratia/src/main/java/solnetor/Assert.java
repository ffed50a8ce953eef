package solnetor;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import util.arrays.ComparableContents;

/**
 * An assert should be used when something is assumed to be correct. An exception instead is thrown 
 * either if the user make an error or a programmed action takes to illegal conditions.
 */
public class Assert {

    /**
     * Fail always
     */
    public static final void fail(String string) {
        // Fails only when assertions are enabled; with them disabled this call does nothing, like
        // every check in this class.
        assert false : string;
    }

    public static final void assertSame(Object a, Object b) {
        // Reads hashCode of both arguments in the message, so a null argument throws
        // NullPointerException once the identity check fails.
        assert a == b : "Not same; " + a + "!=" + b + " hash codes: " + a.hashCode() + "!= " + b.hashCode();
    }

    /**
     * @param string Identification caption
     */
    public static final void assertEquals(String string, boolean b, boolean c) {
        assert b == c : string + ":" + b + "!=" + c;
    }

    /**
     * @param string Identification caption
     */
    public static final void assertNotEqual(String string, boolean b, boolean c) {
        assert b != c : string + ":" + b + "==" + c;
    }

    /**
     * @param string Identification caption
     */
    public static final void assertEquals(String string, double b, double c) {
        // NaN never equals itself under ==, so two NaN values are treated as equal here, while NaN
        // and a number differ.
        if (Double.isNaN(b)) {
            assert Double.isNaN(c) : string + ":" + b + "!=" + c;
        } else if (Double.isNaN(c)) {
            assert Double.isNaN(b) : string + ":" + b + "!=" + c;
        } else {
            assert b == c : string + ":" + b + "!=" + c;
        }
    }

    /**
     * "Not equal" not acceptable
     * @param b
     * @param c
     */
    public static final void assertNotEqual(String string, double b, double c) {
        // A NaN first value passes only when the second is also NaN, which is the opposite of not
        // equal.
        if (Double.isNaN(b)) {
            assert Double.isNaN(c);
        } else {
            assert b != c : string + ":" + b + "==" + c;
        }
    }

    public static final void assertEquals(boolean b, boolean c) {
        assertEquals("", b, c);
    }

    public static final void assertNotEqual(boolean b, boolean c) {
        assertNotEqual("", b, c);
    }

    public static final void assertEquals(int b, int c) {
        assert b == c : b + "!=" + c;
    }

    public static final void assertNotEqual(int b, int c) {
        assert b != c : b + "==" + c;
    }

    public static final void assertEquals(double[] b, double[] c) {
        assert Arrays.equals(b, c) : "not equal:" + Arrays.toString(b) + " != " + Arrays.toString(c);
    }

    public static final void assertEquals(int[] b, int[] c) {
        assert Arrays.equals(b, c) : "not equal:" + Arrays.toString(b) + " != " + Arrays.toString(c);
    }

    public static final void assertEquals(long[] b, long[] c) {
        assert Arrays.equals(b, c) : "not equal:" + Arrays.toString(b) + " != " + Arrays.toString(c);
    }

    public static final void assertEquals(short[] b, short[] c) {
        assert Arrays.equals(b, c) : "not equal:" + Arrays.toString(b) + " != " + Arrays.toString(c);
    }

    public static final void assertEquals(byte[] b, byte[] c) {
        assert Arrays.equals(b, c) : "not equal";
    }

    public static final void assertEquals(boolean[] b, boolean[] c) {
        assert Arrays.equals(b, c) : "not equal:" + Arrays.toString(b) + " != " + Arrays.toString(c);
    }

    public static final void assertEquals(String message, int b, int c) {
        assert b == c : message + ": " + b + "!=" + c;
    }

    /**
     * Test for equality ignoring case
     */
    public static final void assertEqualsIgnoreCase(String a, String b) {
        // Passes when both are null; if only b is null the message is never built because
        // b.equalsIgnoreCase throws first.
        assert a == null && b == null || b.equalsIgnoreCase(a) : "not equal: |" + a + "|!=|" + b + "|";
    }

    public static final void assertEqualContents(ComparableContents a, ComparableContents b) {
        assert a.equalContents(b) : "not equal: " + a + "!=" + b;
    }

    /**
     * Assert true
     */
    public static final void assertTrue(boolean b, String message) {
        assert b : "not true:" + message;
    }

    /**
     * Assert true
     */
    public static final void assertTrue(boolean b) {
        assert b : "false";
    }

    /**
     * Assert false
     */
    public static final void assertFalse(String message, boolean b) {
        assert !b : "should not be true:" + message;
    }

    /**
     * Assert false
     */
    public static final void assertFalse(boolean b) {
        assert !b : "should not be true";
    }

    /**
     * Assert object is not null
     */
    public static final void assertNotNull(Object obj, String message) {
        assert obj != null : "null:" + message;
    }

    /**
     * Assert objects are equal if they can or the same.
     */
    public static final void assertEquals(String message, Object o1, Object o2) {
        boolean equals = true;
        // Identical references, including two nulls, pass without calling equals.
        if (o1 != o2) {
            if (o1 == null) {
                equals = o2 == null || o2.equals(o1);
            } else if (o2 != null && o1.getClass().isArray() && o2.getClass().isArray()) {
                // Arrays go through element-wise comparison because array equals is reference
                // identity.
                equals = assertArraysEquals(o1, o2, message);
            } else if (o1 instanceof List && o2 instanceof List) {
                equals = assertListsEqual(o1, o2, message);
            } else {
                equals = o1.equals(o2);
            }
        }
        assert equals : o1 + "!=" + o2 + " " + message;
    }

    /**
     * Assert objects are not equal.
     */
    public static final void assertNotEqual(String message, Object o1, Object o2) {
        boolean equals = true;
        if (o1 != o2) {
            if (o1 == null) {
                equals = o2 == null || o2.equals(o1);
            } else if (o2 != null && o1.getClass().isArray() && o2.getClass().isArray()) {
                // The array and list helpers assert on their own; equals is set to false so the
                // final assert does not fail again.
                assertArraysNotEqual(o1, o2, message);
                equals = false;
            } else if (o1 instanceof List && o2 instanceof List) {
                assertListsNotEqual(o1, o2, message);
                equals = false;
            } else {
                equals = o1.equals(o2);
            }
        }
        assert !equals : o1 + "==" + o2 + " " + message;
    }

    /**
     * Assert objects are equal if they can or the same.
     */
    public static final void assertEquals(Object o1, Object o2) {
        assertEquals("", o1, o2);
    }

    /**
     * Assert first is greater than second
     */
    public static final void assertLarger(Integer larger, Integer smaller) {
        assert larger > smaller : larger + "<=" + smaller;
    }

    /**
     * Assert first is greater than second
     */
    public static final void assertLarger(Double larger, Double smaller) {
        assert !Double.isNaN(larger) : "NaN";
        assert !Double.isNaN(smaller) : "NaN";
        assert larger > smaller : larger + "<=" + smaller;
    }

    /**
     * Assert larger > smaller
     */
    public static final void assertLarger(Double larger, Long smaller) {
        assert !Double.isNaN(larger) : "NaN";
        assert larger > smaller : larger + "<=" + smaller;
    }

    /**
     * Assert smaller < larger
     */
    public static final void assertSmaller(Double smaller, Double larger) {
        assert !Double.isNaN(larger) : "NaN";
        assert !Double.isNaN(smaller) : "NaN";
        assert larger > smaller : smaller + ">=" + larger;
    }

    /**
     * Assert smaller < larger
     */
    public static final void assertSmaller(Double smaller, Long larger) {
        assert !Double.isNaN(larger) : "NaN";
        assert larger > smaller : smaller + ">=" + larger;
    }

    /**
     * Assert first is smaller than second
     */
    public static final void assertSmaller(Integer smaller, Integer larger) {
        assert larger > smaller : smaller + ">=" + larger;
    }

    /**
     * Assert two lists are equal. They can be of different list classes. The
     * elements can be instances of different classes too
     */
    public static final boolean assertListsEqual(Object o1, Object o2, String message) {
        assert o1 instanceof List;
        assert o2 instanceof List;
        List l1 = (List) o1;
        List l2 = (List) o2;
        // The size check comes first so the loop below never reads past the end of l2.
        assertEquals("List sizes", l1.size(), l2.size());
        boolean equals = true;
        for (int k = 0; k < l1.size(); k++) {
            // Element classes are put in the message because lists may hold different element
            // types that still compare equal.
            assertEquals(message + " c1:" + (l1.get(k) == null ? null : l1.get(k).getClass()) + " c2:" + (l2.get(k) == null ? null : l2.get(k).getClass()), l1.get(k), l2.get(k));
        }
        assert equals;
        return equals;
    }

    /**
     * Assert two lists are not equal. They can be of different list classes.
     * The elements can be instances of different classes too
     * @param o1
     * @param o2
     * @param message
     * @return true if the lists differ
     */
    public static final boolean assertListsNotEqual(Object o1, Object o2, String message) {
        assert o1 instanceof List;
        assert o2 instanceof List;
        List l1 = (List) o1;
        List l2 = (List) o2;
        // Lists of different sizes already differ, so no element is compared.
        if (l1.size() != l2.size()) {
            return true;
        }
        boolean equals = true;
        for (int k = 0; k < l1.size(); k++) {
            equals &= Objects.equals(l1.get(k), l2.get(k));
        }
        assert !equals : message;
        return !equals;
    }

    /**
     * Assert two object are arrays and have same elements. Multi-dimensional arrays
     * are checked recursively
     * @param o1
     * @param o2
     * @return true
     */
    public static final boolean assertArraysEquals(Object o1, Object o2, String message) {
        Class c1 = o1.getClass();
        Class c2 = o2.getClass();
        assert c1.isArray() && c2.isArray() : "not arrays " + message;
        // Component types must match exactly, so an int[] and an Integer[] with the same values
        // still fail.
        assert c1.getComponentType().equals(c2.getComponentType()) : "not same type " + message;
        assert Array.getLength(o1) == Array.getLength(o2) : "not equal length " + message;
        int dim = Array.getLength(o1);
        for (int k = 0; k < dim; k++) {
            // Each element goes back through assertEquals(Object, Object), so nested arrays are
            // compared recursively.
            assertEquals(Array.get(o1, k), Array.get(o2, k));
        }
        return true;
    }

    /**
     * Assert two object are arrays and have different elements.
     * @param o1
     * @param o2
     * @return true if the arrays differ
     */
    public static final boolean assertArraysNotEqual(Object o1, Object o2, String message) {
        Class c1 = o1.getClass();
        Class c2 = o2.getClass();
        assert c1.isArray() && c2.isArray() : "not arrays " + message;
        // Different component types or lengths count as different without comparing elements.
        if (!c1.getComponentType().equals(c2.getComponentType())) {
            return true;
        }

        if (Array.getLength(o1) != Array.getLength(o2)) {
            return true;
        }
        int dim = Array.getLength(o1);
        boolean equals = true;
        for (int k = 0; k < dim; k++) {
            // Elements are compared with equals, so nested arrays are compared by reference, not
            // by contents.
            equals &= Objects.equals(Array.get(o1, k), Array.get(o2, k));
        }
        assert !equals : message;
        return !equals;
    }

    public static final <E, F> void assertEqualAsSets(Collection<E> c1, Collection<F> c2) {
        // Equal sizes plus containsAll only checks one direction, so duplicates can let different
        // collections pass, e.g. [a,a,b] and [a,b,b].
        assert c1.size() == c2.size() && c1.containsAll(c2) : c1.toString() + "!=" + c2.toString();
    }

    public static final void assertEquals(String o1, String o2) {
        boolean equals = true;
        if (o1 == null) {
            equals = o2 == null;
        } else {
            equals = o1.equals(o2);
        }
        assert equals : "'" + o1 + "' != '" + o2 + "'" + compare(o1, o2);
    }

    private static final String compare(String o1, String o2) {
        StringBuilder builder = new StringBuilder();
        // A null string counts as length 0, so the loop below never dereferences it.
        int len0 = o1 == null ? 0 : o1.length();
        int len1 = o2 == null ? 0 : o2.length();
        builder.append("  (lenghts: " + len0 + "," + len1 + ": ");
        // Only the shared prefix length is compared; extra characters in the longer string appear
        // only through the lengths.
        for (int k = 0; k < Math.min(len0, len1); k++) {
            if (o1.charAt(k) != o2.charAt(k)) {
                builder.append(o1.charAt(k) + "!=" + o2.charAt(k) + " ");
            }
        }
        builder.append(")");
        return builder.toString();
    }

    /**
     * Assert two values are equal.
     */
    public static final void assertEquals(float f1, float f) {
        assert f1 == f : f1 + "!=" + f;
    }

    /**
     * Assert two values are equal; two NaN are considered equal.
     */
    public static final void assertEquals(double d1, double d) {
        if (Double.isNaN(d1)) {
            assert Double.isNaN(d) : d1 + "!=" + d;
        } else {
            if (Double.isNaN(d)) {
                assert Double.isNaN(d1) : d1 + "!=" + d;
            } else {
                assert d1 == d : d1 + "!=" + d;
            }
        }
    }

    /**
     * Assert two values are approximatelly equal
     */
    public static final void assertEquals(double d1, double d, double tol) {
        // The tolerance is inclusive; a NaN difference always fails because comparisons with NaN
        // are false.
        assert Math.abs(d1 - d) <= tol : d1 + "!=" + d;
    }

    /**
     * Assert two collections are equal.
     */
    public static final void assertEquals(Collection o1, Collection o2) {
        assertEquals("", o1, o2);
    }

    /**
     * Assert string contains every part
     * @param string string to be searched
     * @param strings list of parts searched
     */
    public static final void assertContains(String string, String[] strings) {
        for (String elem : Arrays.asList(strings)) {
            assert string.indexOf(elem) != -1 : elem + " not in " + string;
        }
    }

    public static final void assertContains(String string, List<String> strings) {
        for (String elem : strings) {
            assert string.indexOf(elem) != -1 : elem + " not in " + string;
        }
    }

    public static final void assertContains(String string, String part) {
        assertContains(string, new String[]{part});
    }

    /**
     * Assert object is null
     */
    public static void assertNull(Object object, String string) {
        assertTrue(object == null, string);
    }

    /**
     * Fails always
     */
    public void fail() {
        assert false;
    }

    /**
     * Assert that throws an exception
     */
    public static void assertThrows(Class<? extends Throwable> expected, Runnable runnable) {
        boolean throwed = false;
        boolean correct = false;
        try {
            // Any Throwable is caught, including AssertionError from a failing assertion inside
            // the runnable.
            runnable.run();
        } catch (Throwable ex) {
            throwed = true;
            // Subclasses of the expected type are accepted.
            correct = expected.isAssignableFrom(ex.getClass());
        }
        assertTrue(throwed);
        assertTrue(correct);
    }

    /**
     * Assert that throws an exception
     */
    public static void assertThrows(Class<? extends Throwable> expected, Throwable observed) {
        assertTrue(expected.isAssignableFrom(observed.getClass()));
    }

    public static void assertThrows(final Runnable runnable) {
        assertThrows(Throwable.class, runnable);
    }

    /**
     * Assert that is not null
     */
    public static void assertNotNull(Object object) {
        assertTrue(object != null);
    }

    /**
     * Assert first parameter is class or subclass of second one
     *
     * @param cls Class
     * @param instance Object
     */
    public static void assertInstance(Class<?> cls, Object instance) {
        assertTrue(cls.isInstance(instance), "actual class " + instance.getClass());
    }

    /**
     * Assert first parameter is same class as second one
     *
     * @param cls Class
     * @param instance Object
     */
    public static void assertExactInstance(Class<?> cls, Object instance) {
        assertTrue(cls.equals(instance.getClass()), "actual class " + instance.getClass());
    }
}
