package components.tables;

import util.gui.RenderingTableModel;

/**
 * Adds modification capabilities to {@link ColumnCollectionTableModel}
 * i.e., add/removal of columns. The model is stored basically as a list of
 * columns, so these are no longer {@link javax.swing.table.TableColumn} elements, but
 * {@link ListColumnModel} elements.
 * 
 * 
 */
public interface ColumnBasedTableModel extends RenderingTableModel,
		ColumnDataListener, FilterSourceListener {
	/**
	 * Adds a column to this model. Its data are added as a last column in the
	 * table
	 * 
	 * @param column
	 *            Column to be added
	 */
	public void add(ListColumnModel column);

	/**
	 * Adds a column to this model. Its data are added to the indicated
	 * position, and other columns are shifted
	 * 
	 * @param index
	 *            Column position (index from 0 to columnCount)
	 * @param column
	 *            Column to be added
	 */
	public void add(int index, ListColumnModel column);

	/**
	 * Removes the indicated column from this table
	 * 
	 * @param column
	 *            Column to be removed. It must have been added before
	 */
	public void remove(ListColumnModel column);
}
