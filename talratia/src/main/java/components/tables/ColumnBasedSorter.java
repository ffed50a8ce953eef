/*
 * Sorts a ColumnCollectionTableModel's rows by asking the model's column object at each index for
 * its comparator and for whether to compare string forms.
 */
package components.tables;

import java.io.Serializable;
import java.util.Comparator;

import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class ColumnBasedSorter extends TableRowSorter<TableModel> implements
		Serializable {

	private final ColumnCollectionTableModel model;

	public static final long serialVersionUID = 200308L;

	public ColumnBasedSorter(ColumnCollectionTableModel model) {
		super(model);
		this.model = model;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * 
	 * @see javax.swing.DefaultRowSorter#getComparator(int)
	 */
	@Override
	public Comparator<?> getComparator(int column) {
		return model.column(column).getComparator();
	}

	@Override
	protected boolean useToString(int column) {
		// When this returns true, cell values are turned into strings before the column's
		// comparator compares them.
		return model.column(column).useToString();
	}

}
