package components.tables;

import java.util.Comparator;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Table model that accepts a data list provided as a java.util.List element.
 * One of these models is able to provide the data for a whole column in a
 * table.
 * 
 * @param <T>
 *            Element type to be shown in the column
 * 
 * 
 */
public interface ListColumnModel<T> extends TableCellRenderer, FilterSource {

	/**
	 * Adds this column model to the list of "columns" in a table model
	 * 
	 * @param columnIndex
	 *            Index in the table for the new column
	 * @param table
	 *            Table model representation of the table the column is to be
	 *            added to
	 */
	void addToTableModel(int columnIndex, ColumnBasedTableModel table);

	/**
	 * Number of elements in the column
	 * 
	 * @return
	 */
	int getRowCount();

	/**
	 * Returns the name associated to the column
	 * 
	 * @return Column name
	 */
	String getColumnName();

	/**
	 * Retrieves the class that covers all values included in the column. This
	 * information is to be used both for cell rendering and editing
	 * 
	 * @return Class for values in the column
	 */
	Class<? extends T> getColumnClass();

	/**
	 * Determines whether the column can be edited or changed by the user
	 * directly on the rendered table
	 * 
	 * @param rowIndex
	 *            Index of the row in the model that indicates the cell
	 * @return Editable state for the cell
	 */
	boolean isCellEditable(int rowIndex);
	
	/**
	 * Marks whether a given element in the column should be marked as editable
	 * 
	 * @param row
	 *            Index that identifies the row in the column whose cell editable status will change
	 * @param edit Whether the cell should become editable 
	 */
	void setEditable(int row, boolean edit);

	/**
	 * Retrieves the object in a given row within the column
	 * 
	 * @param rowIndex
	 *            Index of the target row
	 * @return Table element at that row
	 */
	T getValueAt(int rowIndex);

	/**
	 * Changes an element in the table
	 * 
	 * @param value
	 *            New value to be added in the cell, in a format that allows for
	 *            extracting the information
	 * @param rowIndex
	 *            Index of the target row
	 */
	void setValueAt(T value, int rowIndex);

	/**
	 * Stores a value at a row. Implementations may differ from setValueAt, which is the user-edit
	 * path.
	 */
	void set(int rowIndex, T value);

	/**
	 * A cell editor object suitable for the column
	 * 
	 * @return Editor to be installed in the table for editing elements in the
	 *         column
	 */
	TableCellEditor editor();

	/**
	 * Listeners are told about value changes and row insertions in this column.
	 */
	public void addColumnDataListener(ColumnDataListener listener);

	public void removeColumnDataListener(ColumnDataListener listener);

	/**
	 * Used by the table's row sorter for this column's view index.
	 */
	public Comparator<? super T> getComparator();

	/**
	 * Indicate whether comparisons are to be based in string representations
	 * for the contained elements
	 * 
	 * @return True to use the toString() representation of the elements; false
	 *         to use another mechanisms provided by the elements themselves
	 *         (usually, Comparable.compareTo)
	 */
	boolean useToString();

	/**
	 * Adds an element filter to this column's filtering; the column reports its filter to
	 * listeners through FilterSource.
	 */
	public void addFilter(ElementFilter filter);

	public void removeFilter(ElementFilter filter);
}
