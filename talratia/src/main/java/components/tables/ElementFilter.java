/*
 * Per-value test deciding whether a cell value keeps its row.
 */
package components.tables;

import java.io.Serializable;

public interface ElementFilter extends Serializable {

	boolean includeValue(Object value);
	
}
