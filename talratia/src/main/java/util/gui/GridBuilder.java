/*
 * Fills a given GridBag. GridFactory calls it and logs any exception it throws.
 */
package util.gui;

import util.gui.gridbag.GridBag;

public interface GridBuilder {

    public void build(GridBag grid) throws Exception;
}
