/*
 * Includes every row; ColumnCollectionTableModel's default filter for column 0.
 */
package components.tables;

import javax.swing.RowFilter;
import javax.swing.table.TableModel;

public class EmptyRowFilter extends RowFilter<TableModel, Integer> {
	@Override
	public boolean include(Entry<? extends TableModel, ? extends Integer> entry) {
		return true;
	}
}
