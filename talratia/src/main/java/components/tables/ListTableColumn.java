package components.tables;

import java.awt.Component;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import util.concurrent.SmallGuiTask;
import util.concurrent.ThreadConfined;
import util.contract.ClassInvariant;
import util.contract.N0;
import util.gui.ComponentFactoryProxy;

/**
 * A table column and its data.
 * 
 * @param <T>
 *            the datatype of the source elements (derived from these values the
 *            displayed value is determined)
 * @param <V>
 *            the datatype of the column
 * 
 */
public abstract class ListTableColumn<T, V> implements ListColumnModel<V>,
		FilterSource, Serializable {

	private final @N0 String name;
	@ThreadConfined("EDT")
	private final @N0 List<T> source;
	@ThreadConfined("EDT")
	private final @N0 List<Boolean> editable;
	private final @N0 CopyOnWriteArrayList<ColumnDataListener> listeners;
	private final @N0 CopyOnWriteArrayList<FilterSourceListener> filterListeners;
	private final @N0 ElementAndFilter filter;
	private final boolean editByDefault;
	/** Nil which is used if the source list is to small for retrieving a value */
	private final V nil;

	/**
	 * @param name
	 *            the name of the column
	 * @param source
	 *            the values backing the data of this column
	 * @param edit
	 *            whether new elements are editable by default
	 * @param nil
	 *            the value that is used if a certain row isn't available (that
	 *            can occur while deleting so much content from the source)
	 */
	public ListTableColumn(String name, List<T> source, boolean edit, V nil) {
		this.name = name;
		this.nil = nil;
		// The list is copied, so later changes to the caller's list do not reach this column and
		// vice versa.
		this.source = new ArrayList<>(source);
		editByDefault = edit;
		// One editable flag per source element; every mutator keeps both lists the same length, as
		// checked by editableAndSourceHaveSameDimension.
		this.editable = new ArrayList<>(source.size());
		for (int k = 0; k < source.size(); k++) {
			editable.add(edit ? Boolean.TRUE : Boolean.FALSE);
		}
		this.listeners = new CopyOnWriteArrayList<>();
		this.filterListeners = new CopyOnWriteArrayList<>();
		filter = new ElementAndFilter();
	}

	/**
	 * {@link #ListTableColumn(String, List, boolean, Object)}
	 * 
	 * @param source
	 *            the values backing the data of this column
	 */
	public ListTableColumn(String name, Iterable<T> source, boolean edit, V nil) {
		// The iterable is drained once into a fresh list, which the other constructor copies
		// again.
		this(name, toList(source), edit, nil);
	}

	private static <T> List<T> toList(Iterable<T> source) {
		List<T> list = new ArrayList<>();
		for (T elem : source) {
			list.add(elem);
		}
		return list;
	}

	/**
	 * Column whose displayed values are the source elements themselves.
	 * 
	 * @param name
	 *            the name of the column
	 * @param source
	 *            the list that serves as basis for displayed data (may not be
	 *            <code>null</code>)
	 * @param edit
	 *            whether the values are regarded as editable
	 * @return column
	 */
	public static <T> ListTableColumn<T, T> createDefault(String name,
			List<T> source, boolean edit) {
		// The nil value is null, so rows past the end of the source read as null.
		return new ListTableColumn<T, T>(name, source, edit, null) {

			@Override
			protected T value(T elem) {
				return elem;
			}

			@Override
			protected T transform(T value, int index) {
				return value;
			}

			@Override
			public boolean useToString() {
				return true;
			}

			@Override
			public Comparator<? super T> getComparator() {
				return null;
			}
		};
	}

	/**
	 * @return the elements of the row. Not linked to the instance source of the
	 *         row!
	 */
	public List<T> asList() {
		return new ArrayList<>(source);
	}

	@Override
	public void addToTableModel(int index, ColumnBasedTableModel model) {
		// nothing to do by default
	}

	@Override
	public int getRowCount() {
		ComponentFactoryProxy.checkThread();
		return source.size();
	}

	@Override
	public String getColumnName() {
		return name;
	}

	/**
	 * Sets all values editable.
	 */
	public void enable() {
		for (int k = 0; k < editable.size(); k++) {
			editable.set(k, true);
		}
	}

	/**
	 * Sets all values not-editable.
	 */
	public void disable() {
		for (int k = 0; k < editable.size(); k++) {
			editable.set(k, false);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends V> getColumnClass() {
		// The class is taken from the value in row 0; an empty column or a null first value yields
		// Object.class.
		return getValueAt(0) == null ? (Class<? extends V>) Object.class
				: (Class<? extends V>) getValueAt(0).getClass();
	}

	@Override
	public boolean isCellEditable(int rowIndex) {
		ComponentFactoryProxy.checkThread();
		return editable.get(rowIndex);
	}

	protected T get(int row) {
		ComponentFactoryProxy.checkThread();
		return source.get(row);
	}

	protected boolean contains(T elem) {
		ComponentFactoryProxy.checkThread();
		return source.contains(elem);
	}

	protected int indexOf(T elem) {
		ComponentFactoryProxy.checkThread();
		return source.indexOf(elem);
	}

	@Override
	public V getValueAt(int rowIndex) {
		ComponentFactoryProxy.checkThread();
		V val;
		// A row beyond the source, for example row 5 while only 3 elements remain during a
		// removal, returns nil instead of throwing.
		if (source.size() - 1 < rowIndex) {
			val = nil;
		} else {
			val = value(source.get(rowIndex));
		}
		return val;
	}

	protected abstract V value(T elem);

	/**
	 * Converts an edited column value back into a source element.<br>
	 * Default always returns <code>null</code>.
	 * 
	 * @param value
	 * @param rowIndex
	 */
	protected T transform(V value, int rowIndex) {
		return null;
	}

	@Override
	public void setValueAt(V aValue, int rowIndex) {
		// Unlike set, this neither checks the thread directly nor notifies listeners, and a
		// non-editable row is silently ignored.
		if (isCellEditable(rowIndex)) {
			// With the default transform this stores null in the row.
			source.set(rowIndex, transform(aValue, rowIndex));
		}
	}

	@Override
	public void setEditable(int row, boolean edit) {
		ComponentFactoryProxy.checkThread();
		editable.set(row, edit);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// The renderer is looked up by the runtime class of value, or Object for a null value.
		TableCellRenderer def = table.getDefaultRenderer(value == null ? Object.class : value.getClass());
		return def.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);
	}

	@Override
	public TableCellEditor editor() {
		return new DefaultCellEditor(new JTextField());
	}

	@Override
	public void removeColumnDataListener(ColumnDataListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void addColumnDataListener(ColumnDataListener listener) {
		listeners.add(listener);
	}

	@Override
	public void set(int rowIndex, V value) {
		ComponentFactoryProxy.checkThread();
		// No editable check here; the row is replaced even if it is marked non-editable.
		source.set(rowIndex, transform(value, rowIndex));
		notifyColumnDataListeners(rowIndex);
	}

	protected void notifyColumnDataListeners(int row) {
		for (ColumnDataListener listener : listeners) {
			listener.columnChanged(this, row);
		}
	}

	@Override
	public void addFilterSourceListener(FilterSourceListener listener) {
		filterListeners.add(listener);
	}

	@Override
	public void removeFilterSourceListener(FilterSourceListener listener) {
		filterListeners.remove(listener);
	}

	@Override
	public ElementFilter filter() {
		return filter;
	}

	@Override
	public void addFilter(ElementFilter componentFilter) {
		filter.add(componentFilter);
		for (FilterSourceListener listener : filterListeners) {
			listener.filterChanged(this, filter);
		}
	}

	@Override
	public void removeFilter(ElementFilter componentFilter) {
		filter.remove(componentFilter);
		for (FilterSourceListener listener : filterListeners) {
			listener.filterChanged(this, filter);
		}
	}

	@Override
	public boolean equals(Object other) {
		// Equality and hashCode rest on the name and exact class only, so two columns of the same
		// class and name are equal regardless of their data.
		boolean equals = this == other;
		if (!equals) {
			if (other != null && other.getClass() == getClass()) {
				ListTableColumn that = (ListTableColumn) other;
				equals = that.name.equals(this.name);
			} else {
				equals = false;
			}
		}
		return equals;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public boolean useToString() {
		return false;
	}

	/**
	 * appends the element at the end
	 * 
	 * @param elem
	 */
	public void add(T elem) {
		source.add(elem);
		// The flag is added together with the element to keep both lists aligned.
		editable.add(editByDefault);
		int size = source.size();
		for (ColumnDataListener listener : listeners) {
			// The new row index is the last one, for example 4 after the fifth element is added.
			listener.rowInserted(this, size - 1);
		}
	}

	public void changeSource(List<T> newSource) {
		// Flags are carried over by element lookup; for duplicate elements indexOf returns the
		// first match, so all copies get that one's flag.
		List<Boolean> newEditable = new ArrayList<>();
		for (T elem : newSource) {
			if (source.contains(elem)) {
				Boolean edit = editable.get(source.indexOf(elem));
				newEditable.add(edit);
			} else {
				newEditable.add(editByDefault);
			}
		}
		// The flags are computed against the old source, so both lists must be cleared only after
		// the loop.
		this.editable.clear();
		this.editable.addAll(newEditable);
		this.source.clear();
		this.source.addAll(newSource);
		// Listeners are notified through a SmallGuiTask rather than directly, after both lists
		// have been replaced.
		new SmallGuiTask() {
			@Override
			public void run() {
				for (ColumnDataListener listener : listeners) {
					listener.columnChanged(ListTableColumn.this);
				}
			}
		};
	}

	@ClassInvariant
	private boolean editableAndSourceHaveSameDimension() {
		ComponentFactoryProxy.checkThread();
		return editable.size() == source.size();
	}

	public void clear() {
		// Clearing goes through changeSource so listeners are told the column changed.
		changeSource(new ArrayList<T>());
	}

}
