package matrix;

/**
 * Text value of a variable that is not numeric; its numeric values are sentinels, MIN_VALUE for
 * integral types and NaN for floating ones.
 */
public class StringValue extends Number implements StringValued {

	private final String value;
	public static final long serialVersionUID = 190308L;

	/**
	 * value is stored as given; equals, hashCode, toString and compareTo all read it.
	 */
	public StringValue(String value) {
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
		return Double.NaN;
	}

	@Override
	public boolean equals(Object arg) {
		boolean equals = this == arg;
		if (!equals) {
			// An exact class match keeps subclasses from comparing equal to a plain StringValue.
			if (arg != null && arg.getClass() == getClass()) {
				StringValue argv = (StringValue)arg;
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

	/** @see Comparable#compareTo(java.lang.Object) */
	@Override
	public int compareTo(StringValued o) {
		// Values of the same class compare by text, other types compare by class name, as in
		// Missing.
		if (o.getClass() == this.getClass()) 
			return this.value().compareTo(o.value());
		else
			return getClass().getName().compareTo(o.getClass().getName());
	}

	/**
	 * Text values come after plain numbers.
	 */
	@Override
	public int compareTo(Number o) {
		// Every Number that is not StringValued ranks below this value, whatever its numeric
		// value.
		if (o instanceof StringValued)
			return compareTo((StringValued)o);
		else
			return 1;
	}
}
