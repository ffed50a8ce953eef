package talratia.sas;

/**
 * Name made valid for SAS by replacing non-word characters
 */

public class SasName {
	private final String original;
	private static final String REPLACEMENT = "_";
	/**
	 * Constructor
	 */
	public SasName(String name) {
		original = name;
	}
	public String toString() {
		// Every character other than a letter, digit or underscore becomes an underscore, e.g. "my
		// data-1" becomes "my_data_1".
		return original.replaceAll("\\W", REPLACEMENT);
	}
}
