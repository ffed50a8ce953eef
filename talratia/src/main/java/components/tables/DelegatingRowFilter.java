/*
 * Adapts a per-column ElementFilter to a Swing RowFilter by passing it the entry's value in one
 * fixed column; ColumnCollectionTableModel keeps one per filtered column and ANDs them together.
 */
package components.tables;

import javax.swing.RowFilter;
import javax.swing.table.TableModel;

public class DelegatingRowFilter extends RowFilter<TableModel, Integer> {

	private final int column;
	private final ElementFilter filter;

	public DelegatingRowFilter(int column, ElementFilter filter) {
		this.column = column;
		this.filter = filter;
	}

	@Override
	public boolean include(
			javax.swing.RowFilter.Entry<? extends TableModel, ? extends Integer> entry) {
		return filter.includeValue(entry.getValue(column));
	}

	@Override
	public boolean equals(Object arg) {
		boolean equals = this == arg;
		if (!equals)
			if (arg != null && arg.getClass() == getClass()) {
				DelegatingRowFilter argv = (DelegatingRowFilter) arg;
				equals = argv.column == column && argv.filter.equals(filter);
			} else
				equals = false;
		return equals;
	}

	@Override
	public int hashCode() {
		// A constant value stays consistent with equals without needing the ElementFilter's own
		// hashCode.
		return 0;
	}

}
