/*
 * Summarises a NumberSource in one pass at construction. Missing entries are counted apart, and
 * the rest feed a count, sum, minimum and maximum that the accessors return unchanged. A separate
 * pass labels the source's type from its first non-missing element.
 */
package matrix;

public class Statistics implements StatisticsIF {

	private final String name;
	private final String type;
	private final int n;
	private final int noOfMissing;
	private final double sum;
	private final double min;
	private final double max;

	public Statistics(String name, NumberSource vec) {
		this.name = name;
		String typed = type(vec);
		this.type = typed;
		int noOfMissingCount = 0;
		int ncounter = 0;
		// Min and max start at opposite infinities so the first real value replaces both.
		double sumc = 0, minc = Double.POSITIVE_INFINITY, maxc = Double.NEGATIVE_INFINITY, val;
		for (Number elem : vec) {
			if (elem instanceof Missing)
				noOfMissingCount++;
			else {
				val = elem.doubleValue();
				sumc += val;
				minc = Math.min(minc, val);
				maxc = Math.max(maxc, val);
				ncounter++;
			}
		}
		this.n = ncounter;
		this.sum = sumc;
		this.min = minc;
		this.max = maxc;
		this.noOfMissing = noOfMissingCount;
	}

	public Statistics(NumberSource vec) {
		this("Statistics", vec);
	}
	
	@Override
	public Double mean() {
		// With no non-missing values n is 0, giving 0/0 = NaN; values 2, Missing, 4 give n=2, sum
		// 6, mean 3.
		return sum/n;
	}

	@Override
	public Double min() {
		// With no values min would still be positive infinity, so NaN is returned instead.
		if (n==0) return Double.NaN;
		return min;
	}

	@Override
	public Double max() {
		if (n==0) return Double.NaN;
		return max;
	}

	public int noOfMissing() {
		return noOfMissing;
	}

	public double sum() {
		return sum;
	}

	@Override
	public String name() {
		return name;
	}

	public String type() {
		return type;
	}

	/**
	 * Byte to Long map to "Integer", Float and Double to "Number", any other class to "Char"; an
	 * empty or all-missing source stays "?".
	 */
	private String type(NumberSource vec) {
		String typed = "?";
		// The type is judged from the first element that is not missing.
		for (Number elem : vec) {
			if (elem instanceof Missing)
				continue;
			Class<?> cl = elem.getClass();
			if (cl == Byte.class || cl == Short.class
					|| cl == Integer.class || cl == Long.class)
				typed = "Integer";
			else if (cl == Float.class || cl == Double.class)
				typed = "Number";
			else
				typed = "Char";
			break;
		}
		return typed;
	}


}
