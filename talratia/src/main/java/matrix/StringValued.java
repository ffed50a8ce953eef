/*
 * Values identified by a string that can be ordered against each other and against plain numbers.
 */
package matrix;

public interface StringValued extends Comparable<StringValued> {

	public String value();
	
	/**
	 * @see Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(StringValued o);

	public int compareTo(Number o);
}
