/*
 * Reports an F test whose degrees of freedom and value are all zero, printed as invalid.
 */
package talratia.regression;

import util.html.HtmlCode;

/**
 * <pre>
 * Test statistics constant zero
 *</pre>
 */
public class NullTestStatistics extends TestStatisticsF {
	public NullTestStatistics() {}

	@Override
	public int df1() {
		return 0;
	}

	@Override
	public int df2() {
		return 0;
	}

	@Override
	public double value() {
		return 0.0;
	}

	/**
	 * Instances hold no state, so equality only needs the exact same runtime class; the constant
	 * hash agrees.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass().equals(getClass());
	}

	@Override
	public String toString() {
		return "Invalid F test";
	}

	@Override
	public HtmlCode code() {
		return new HtmlCode().text(toString());
	}

	@Override
	public int hashCode() {
		return 0;
	}
}
