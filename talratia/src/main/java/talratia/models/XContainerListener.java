/*
 * Serializable listener interface with one callback, xContainerChanged(), taking no arguments.
 */
package talratia.models;

import java.io.Serializable;

public interface XContainerListener extends Serializable {
	public void xContainerChanged();
}
