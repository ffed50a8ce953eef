/*
 * Read-only list column whose shown value is the element itself: it copies the source list,
 * refuses editing, and silently ignores writes.
 */
package components.tables;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListTableColumn whose elements cannot be edited.
 * 
 * 
 */
public abstract class ImmutableListTableColumn<T> extends
		ListTableColumn<T, T> {

	/**
	 * Copies the source so later changes to the caller's list do not reach the column.
	 */
	public ImmutableListTableColumn(String name, List<T> source) {
		super(name, new ArrayList<T>(source), false, null);
	}

	@Override
	public boolean isCellEditable(int rowIndex) {
		return false;
	}

	@Override
	protected T value(T elem) {
		return elem;
	}

	@Override
	protected T transform(T value, int rowIndex) {
		return value;
	}

	@Override
	public void setValueAt(T aValue, int rowIndex) {
	}

	@Override
	public void setEditable(int row, boolean edit) {
		throw new UnsupportedOperationException("Not editable");
	}

	@Override
	public void set(int rowIndex, T value) {
	}
}
