package util.math;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Primitive types, their wrappers, and the smallest number type holding a value.
 */
public final class Types {

	private static final Map<Class<?>, Class<?>> wrappers;
	private static final Map<Class<?>, Class<?>> unwrappers;

	static {
		Map<Class<?>, Class<?>> map = new HashMap<Class<?>, Class<?>>();
		map.put(boolean.class, Boolean.class);
		map.put(byte.class, Byte.class);
		map.put(char.class, Character.class);
		map.put(short.class, Short.class);
		map.put(int.class, Integer.class);
		map.put(long.class, Long.class);
		map.put(float.class, Float.class);
		map.put(double.class, Double.class);
		wrappers = Collections.unmodifiableMap(map);
		Map<Class<?>, Class<?>> inverse = new HashMap<Class<?>, Class<?>>();
		for (Map.Entry<Class<?>, Class<?>> entry : map.entrySet()) {
			// The mapping is one-to-one, so inverting it loses no entry.
			inverse.put(entry.getValue(), entry.getKey());
		}
		unwrappers = Collections.unmodifiableMap(inverse);
	}

	private Types() {
	}

	/**
	 * @param primitive primitive class, e.g. int.class
	 * @return its wrapper class, e.g. Integer.class; null for a class that is not primitive
	 */
	public static Class<?> wrapper(Class<?> primitive) {
		// void.class is primitive but has no entry, so it also gives null.
		return wrappers.get(primitive);
	}

	/**
	 * @param wrapper wrapper class, e.g. Integer.class
	 * @return its primitive class, e.g. int.class; null for a class that wraps no primitive
	 */
	public static Class<?> unwrapper(Class<?> wrapper) {
		return unwrappers.get(wrapper);
	}

	/**
	 * Integer numbers are sized by their long value, others by their double value.
	 *
	 * @param number number to size
	 * @return Byte, Short, Integer, Long or Double
	 */
	public static Class<? extends Number> smallestType(Number number) {
		Class<? extends Number> type;
		if (number instanceof Byte || number instanceof Short || number instanceof Integer
				|| number instanceof Long) {
			// Integer types go through long so values beyond 2^53, which double would round, are
			// sized exactly; other Number classes such as BigInteger go through double.
			type = integerType(number.longValue());
		} else {
			type = smallestType(number.doubleValue());
		}
		return type;
	}

	/**
	 * @param value value to size
	 * @return the smallest integer type for a whole value in the range of Long, Double otherwise
	 */
	public static Class<? extends Number> smallestType(double value) {
		Class<? extends Number> type;
		// 0x1p63 is 2^63; from -2^63 up to below 2^63 is exactly the range of long, so the cast is
		// exact. NaN fails the rint test and infinities the range test.
		if (value == Math.rint(value) && value >= -0x1p63 && value < 0x1p63) {
			type = integerType((long) value);
		} else {
			type = Double.class;
		}
		return type;
	}

	/**
	 * @param value whole value
	 * @return Byte, Short, Integer or Long
	 */
	private static Class<? extends Number> integerType(long value) {
		Class<? extends Number> type;
		// Checked from the narrowest type: 127 gives Byte, 128 Short, 40000 Integer.
		if (value >= Byte.MIN_VALUE && value <= Byte.MAX_VALUE) {
			type = Byte.class;
		} else if (value >= Short.MIN_VALUE && value <= Short.MAX_VALUE) {
			type = Short.class;
		} else if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
			type = Integer.class;
		} else {
			type = Long.class;
		}
		return type;
	}
}
