/*
 * Element filter that accepts every value, leaving rows unfiltered.
 */
package components.tables;

public class EmptyElementFilter implements ElementFilter {

	@Override
	public boolean includeValue(Object value) {
		return true;
	}

}
