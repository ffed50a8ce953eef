/*
 * Wraps any object so that toString prints an array's elements rather than its identity. Objects
 * that are not arrays use their own toString.
 */
package util.strings;

import java.util.Arrays;

public class ArrayString {

    private final Object array;

    public ArrayString(Object array) {
	this.array = array;
    }

    @Override
    public String toString() {
	String text = "";
	// The wrapped object must not be null, because getClass is called on it.
	if (!array.getClass().isArray())
	    text = array.toString();
	else {
	    // Primitive arrays cannot be cast to Object[], so each primitive component type needs its
	    // own Arrays.toString overload. Reference arrays such as String[] take the final branch.
	    Class componentType = array.getClass().getComponentType();
	    if (boolean.class.equals(componentType))
		text = Arrays.toString((boolean[])array);
	    else if (byte.class.equals(componentType))
		text = Arrays.toString((byte[])array);
	    else if (short.class.equals(componentType))
		text = Arrays.toString((short[])array);
	    else if (int.class.equals(componentType))
		text = Arrays.toString((int[])array);
	    else if (long.class.equals(componentType))
		text = Arrays.toString((long[])array);
	    else if (double.class.equals(componentType))
		text = Arrays.toString((double[])array);
	    else if (char.class.equals(componentType))
		text = Arrays.toString((char[])array);
	    else if (float.class.equals(componentType))
		text = Arrays.toString((float[])array);
	    else
		text = Arrays.toString((Object[])array);
	}
	return text;
    }
}
