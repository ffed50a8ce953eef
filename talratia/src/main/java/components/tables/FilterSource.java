package components.tables;

/**
 * Interface for those classes that provide a row filter to a table filter
 * element, e.g. column filtering.
 * 
 * 
 */
public interface FilterSource {
	/**
	 * The filter currently provided by this source to the table.
	 */
	public ElementFilter filter();

	public void addFilterSourceListener(FilterSourceListener l);

	public void removeFilterSourceListener(FilterSourceListener l);
}
