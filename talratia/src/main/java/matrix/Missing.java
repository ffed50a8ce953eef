/*
 * Represents an absent number that keeps its source text. Its numeric conversions give sentinels
 * (minimum integer values or NaN), while equality, hashing, printing and ordering all go by the
 * stored string.
 */
package matrix;

public class Missing extends Number implements StringValued, Comparable<StringValued> {

	private final String value;
	
	public Missing(String value) {
		this.value = value;
	}
	
	@Override
	public String value() {
		return this.value;
	}
	
	/** @see java.lang.Number#intValue() */
	@Override
	public int intValue() {
		return Integer.MIN_VALUE;
	}

	/** @see java.lang.Number#longValue() */
	@Override
	public long longValue() {
		return Long.MIN_VALUE;
	}

	/** @see java.lang.Number#floatValue() */
	@Override
	public float floatValue() {
		return Float.NaN;
	}

	/** @see java.lang.Number#doubleValue() */
	@Override
	public double doubleValue() {
		// NaN, so any arithmetic that uses this value also yields NaN.
		return Double.NaN;
	}

	@Override
	public boolean equals(Object arg) {
		boolean equals = this == arg;
		if (!equals) {
			if (arg != null && arg.getClass() == getClass()) {
				Missing argv = (Missing)arg;
				equals = value().equals(argv.value());
			}
			else
				equals = false;
		}
		return equals;
	}

	@Override
	public int hashCode() {
		return this.value.hashCode();
	}

	@Override
	public String toString() {
		return this.value;
	}

	/**
	 * Compare by alphabetical order
	 * @return The difference between this' value and the argument value.
	 */
	public int compareTo(Missing o) {
		return this.value.compareTo(o.value);
	}
	
	/** @see Comparable#compareTo(java.lang.Object) */
	@Override
	public int compareTo(StringValued o) {
		// Same class compares alphabetically by value; otherwise classes are ordered by their
		// fully qualified names, so Missing values group together.
		if (o.getClass() == this.getClass()) 
			return this.value().compareTo(o.value());
		else
			return getClass().getName().compareTo(o.getClass().getName());
	}

	@Override
	public int compareTo(Number o) {
		// Any Number that is not StringValued, such as a Double, makes this compare greater, so
		// missing values sort after plain numbers.
		if (o instanceof StringValued)
			return compareTo((StringValued)o);
		else
			return 1;
	}
}
