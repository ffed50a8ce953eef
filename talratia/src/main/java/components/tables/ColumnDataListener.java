/*
 * Callbacks a column uses to report whole-column changes, single-row changes and row insertions.
 */
package components.tables;

public interface ColumnDataListener {

	public void columnChanged(ListColumnModel model);

	public void columnChanged(ListColumnModel model, int rowIndex);

	public void rowInserted(ListColumnModel model, int rowIndex);
}
