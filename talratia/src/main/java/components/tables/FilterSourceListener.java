/*
 * Receives the new ElementFilter whenever a FilterSource's filter changes.
 */
package components.tables;

public interface FilterSourceListener {
	public void filterChanged(FilterSource source, ElementFilter filter);
}
