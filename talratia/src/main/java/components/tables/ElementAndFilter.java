/*
 * Combines any number of ElementFilters into one that accepts a value only when every member
 * accepts it; with no members it accepts everything.
 */
package components.tables;

import java.util.concurrent.CopyOnWriteArrayList;

public class ElementAndFilter implements ElementFilter {

	private final CopyOnWriteArrayList<ElementFilter> filters;

	public ElementAndFilter() {
		filters = new CopyOnWriteArrayList<ElementFilter>();
	}

	@Override
	public boolean includeValue(Object value) {
		boolean include = true;
		for (ElementFilter filter : filters)
			include &= filter.includeValue(value);
		return include;
	}

	public boolean add(ElementFilter filter) {
		return filters.add(filter);
	}
	
	public boolean remove(ElementFilter filter) {
		return filters.remove(filter);
	}
}
