package components.tables;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.RowFilter;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import util.concurrent.SmallGuiTask;
import util.contract.ClassInvariant;
import util.contract.Invariance;
import util.contract.N0;
import util.gui.ComponentFactoryProxy;
import util.patterns.HolderProxy;

/**
 * Table model that stores its contents as a collection of columns rather than a
 * collection of rows.
 * 
 * 
 */
public class ColumnCollectionTableModel extends DefaultTableColumnModel
		implements ColumnBasedTableModel {

	@N0
	private final List<ListColumnModel> columns = new ArrayList<ListColumnModel>();
	@N0
	private final List<TableModelListener> listeners = new ArrayList<TableModelListener>();

	@N0
	private final ConcurrentHashMap<Integer, RowFilter<TableModel, Integer>> filters;

	private final Invariance invariance;

	/**
	 * Sorters handed to the tables that show this model, so that filters reach them.
	 */
	private transient List<ColumnBasedSorter> sorters;

	/**
	 * Width for columns in the table view associated to this model
	 */
	private static final int WIDTH = 75;

	public ColumnCollectionTableModel() {
		filters = new ConcurrentHashMap<Integer, RowFilter<TableModel, Integer>>();
		// Key 0 starts with an accept-all filter, so the combined filter is never built from an
		// empty set. A column filter for column 0 later replaces it.
		filters.put(0, new EmptyRowFilter());
		invariance = new Invariance(this);
	}

	public ListColumnModel column(int index) {
		return columns.get(index);
	}

	/**
	 * Unlike add(ListColumnModel), this overload does not check the calling thread.
	 */
	@Override
	public void add(int index, ListColumnModel model) {
		// The column list and the TableColumn list must grow together to keep
		// columnCountsAreConsistent true.
		columns.add(index, model);
		model.addColumnDataListener(this);
		model.addFilterSourceListener(this);
		addTableColumn(index, model);
		// The new TableColumn is appended; it moves to its index, and the columns after it take
		// the data column one further on.
		moveColumn(getColumnCount() - 1, index);
		for (int k = index + 1; k < getColumnCount(); k++)
			getColumn(k).setModelIndex(k);
		invariance.check();
		notifyListeners();
	}

	private void addTableColumn(int index, ListColumnModel model) {
		// The TableColumn model index is the position at insertion time; add(int, ...) and remove
		// renumber the columns after it. The column model itself serves as the cell renderer.
		TableColumn col = new TableColumn(index, WIDTH, model, model.editor());
		col.setCellRenderer(model);
		col.setHeaderValue(model.getColumnName());
		addColumn(col);
	}

	/**
	 * Appends the column and subscribes this model to its data and filter changes before the
	 * invariant check runs.
	 */
	@Override
	public void add(ListColumnModel model) {
		ComponentFactoryProxy.checkThread();
		columns.add(model);
		model.addColumnDataListener(this);
		model.addFilterSourceListener(this);
		addTableColumn(columns.size() - 1, model);
		invariance.check();
		// With no rows there is nothing to announce. The views learn of the column from this column
		// model; a new column adds no rows, so they are told only that the rows changed.
		if (getRowCount() > 0)
			notifyListeners();
	}

	public void remove(ListColumnModel model) {
		ComponentFactoryProxy.checkThread();
		int index = columns.indexOf(model);
		// Removing a column that was never added does nothing.
		if (index >= 0) {
			columns.remove(model);
			model.removeColumnDataListener(this);
			model.removeFilterSourceListener(this);
			// The TableColumn is looked up by the same index, which relies on both lists sharing
			// positions.
			removeColumn(getColumn(index));
			for (int k = index; k < getColumnCount(); k++)
				getColumn(k).setModelIndex(k);
			// The removed column's filter goes, and the filters of the later columns move with them.
			filters.remove(index);
			for (int k = index + 1; k <= columns.size(); k++)
				if (filters.remove(k) != null)
					filters.put(k - 1, new DelegatingRowFilter(k - 1, columns.get(k - 1).filter()));
			filters.putIfAbsent(0, new EmptyRowFilter());
			invariance.check();
			notifyFilterListeners();
			// As in add, the rows are unchanged: the views are told only that they changed.
			notifyListeners();
		}
	}

	/**
	 * Unsubscribes from every column and then removes TableColumns from the last one down to 0, so
	 * the remaining indexes stay valid while removing. The column filters go with the columns, and
	 * the sorters are filtered again; no listener event is fired.
	 */
	public void clear() {
		for (ListColumnModel model : columns)
			model.removeColumnDataListener(this);
		for (ListColumnModel model : columns)
			model.removeFilterSourceListener(this);
		int size = columns.size();
		for (int k = size - 1; k >= 0; k--)
			removeColumn(getColumn(k));
		columns.clear();
		filters.clear();
		filters.put(0, new EmptyRowFilter());
		invariance.check();
		notifyFilterListeners();
	}

	@Override
	public int getRowCount() {
		ComponentFactoryProxy.checkThread();
		// The row count is taken from the first column. The invariant check requires every column
		// to have the same count, and an empty model has 0 rows.
		return columns.isEmpty() ? 0 : columns.get(0).getRowCount();
	}

	@Override
	public String getColumnName(int columnIndex) {
		ComponentFactoryProxy.checkThread();
		return columns.get(columnIndex).getColumnName();
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		ComponentFactoryProxy.checkThread();
		return columns.get(columnIndex).getColumnClass();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		ComponentFactoryProxy.checkThread();
		return columns.get(columnIndex).isCellEditable(rowIndex);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		ComponentFactoryProxy.checkThread();
		return columns.get(columnIndex).getValueAt(rowIndex);
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		ComponentFactoryProxy.checkThread();
		columns.get(columnIndex).setValueAt(aValue, rowIndex);
	}

	@Override
	public void addTableModelListener(TableModelListener l) {
		listeners.add(l);
	}

	@Override
	public void removeTableModelListener(TableModelListener l) {
		listeners.remove(l);
	}

	public void notifyListeners() {
		notifyListeners(new TableModelEvent(this));
	}

	private void notifyListeners(TableModelEvent evt) {
		ComponentFactoryProxy.checkThread();
		// An IndexOutOfBoundsException from any listener is swallowed, and the listeners after it
		// are not notified.
		try {
			for (TableModelListener listener : listeners)
				listener.tableChanged(evt);
		} catch (IndexOutOfBoundsException ex) {

		}
	}

	/**
	 * Runs the check through a SmallGuiTask, and result.get() reads whatever value the task
	 * stored.
	 */
	@ClassInvariant
	private boolean columnsHaveSameNumberOfElements() {
		final HolderProxy<Boolean> result = new HolderProxy<Boolean>(
				Boolean.class);
		new SmallGuiTask() {
			public void run() {
				int rows = getRowCount();
				boolean valid = true;
				for (ListColumnModel column : columns)
					valid &= column.getRowCount() == rows;
				result.set(valid);
			}
		};
		return result.get();
	}

	@Override
	public void columnChanged(ListColumnModel model) {
		int colIndex = columns.indexOf(model);
		// Columns that are not in this model, or that have no rows, produce no event. The range is
		// capped at the smaller of the table's and the column's row counts.
		if (colIndex >= 0 && model.getRowCount() > 0) {
			int rows = Math.min(getRowCount(), model.getRowCount());
			notifyListeners(new TableModelEvent(this, 0, rows - 1, colIndex));
		}
	}

	@Override
	public void columnChanged(ListColumnModel model, int rowIndex) {
		int colIndex = columns.indexOf(model);
		notifyListeners(new TableModelEvent(this, rowIndex, rowIndex, colIndex));
	}

	@Override
	public void rowInserted(ListColumnModel model, int rowIndex) {
		int colIndex = columns.indexOf(model);
		notifyListeners(new TableModelEvent(this, rowIndex, rowIndex, colIndex,
				TableModelEvent.INSERT));
	}

	/**
	 * If several columns share the name, the last one wins. The result is null when no column
	 * matches.
	 */
	public TableCellRenderer renderer(String columnName) {
		TableCellRenderer found = null;
		for (ListColumnModel column : columns)
			if (column.getColumnName().equals(columnName))
				found = column;
		return found;
	}

	/**
	 * Concatenate individual column filters into a global one
	 * 
	 * @return Global filter
	 */
	public RowFilter<TableModel, Integer> filter() {
		// The result is an AND of all column filters. With only the default entry it accepts every
		// row.
		return RowFilter.andFilter(filters.values());
	}

	private void notifyFilterListeners() {
		// Applies the filter to each sorter handed out; each table has its own.
		if (sorters != null)
			for (ColumnBasedSorter sorter : sorters)
				sorter.setRowFilter(filter());
	}

	public ColumnBasedSorter sorter() {
		ColumnBasedSorter sorter = new ColumnBasedSorter(this);
		if (sorters == null)
			sorters = new ArrayList<ColumnBasedSorter>();
		sorters.add(sorter);
		return sorter;
	}

	@Override
	public void filterChanged(FilterSource source, ElementFilter filter) {
		// Each filter is stored under the column's current index and replaces the previous one for
		// that column. A source that is not a column here adds no filter, yet the filter is still
		// reapplied.
		int col = columns.indexOf(source);
		if (col >= 0)
			filters.put(col, new DelegatingRowFilter(col, filter));
		notifyFilterListeners();
	}

	@ClassInvariant
	private boolean columnCountsAreConsistent() {
		final HolderProxy<Boolean> result = new HolderProxy<Boolean>(
				Boolean.class);
		new SmallGuiTask() {
			public void run() {
				result.set(columns.size() == getColumnCount());
			}
		};
		return result.get();
	}

	@Override
	public TableColumnModel columnModel() {
		return this;
	}
}
