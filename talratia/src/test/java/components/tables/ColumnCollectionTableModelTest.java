package components.tables;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.TableColumn;

import org.junit.jupiter.api.Test;

import quaneria.PseudoComponentFactory;

import swinggui.table.SwingTable;

import util.concurrent.Background;
import util.gui.ComponentFactoryProxy;

/**
 * A table of columns as the tabulations build it: a column put in between the others shows its
 * own data under its header, and its filter hides rows in the sorter that the tables use.
 */
public class ColumnCollectionTableModelTest {

	@Test
	public void insertedColumnLinesUpAndFiltersRows() {
		ComponentFactoryProxy.setFactory(new PseudoComponentFactory());
		final List<Object> headersAndFirstRow = new ArrayList<Object>();
		final int[] rowsShown = new int[1];
		Background.invokeAndWait(new Runnable() {
			public void run() {
				ColumnCollectionTableModel model = new ColumnCollectionTableModel();
				model.add(ListTableColumn.createDefault("a", Arrays.asList("a1", "a2", "a3"), false));
				model.add(ListTableColumn.createDefault("c", Arrays.asList("c1", "c2", "c3"), false));
				ListTableColumn<String, String> b = ListTableColumn.createDefault("b", Arrays.asList("b1", "b2", "b3"), false);
				model.add(1, b);
				for (int k = 0; k < model.getColumnCount(); k++) {
					TableColumn column = model.getColumn(k);
					headersAndFirstRow.add(column.getHeaderValue());
					headersAndFirstRow.add(model.getValueAt(0, column.getModelIndex()));
				}
				ColumnBasedSorter sorter = model.sorter();
				b.addFilter(value -> !"b2".equals(value));
				rowsShown[0] = sorter.getViewRowCount();
			}
		});
		assertEquals(Arrays.asList("a", "a1", "b", "b1", "c", "c1"), headersAndFirstRow);
		assertEquals(2, rowsShown[0]);
	}

	/**
	 * A column taken out of a table that shows the model: the filter of a later column keeps to
	 * that column, and a sorted table of one row keeps one row as columns come and go.
	 */
	@Test
	public void removedColumnLeavesFiltersAndRowsInPlace() {
		ComponentFactoryProxy.setFactory(new PseudoComponentFactory());
		final List<Object> rowsShown = new ArrayList<Object>();
		Background.invokeAndWait(new Runnable() {
			public void run() {
				ColumnCollectionTableModel model = new ColumnCollectionTableModel();
				ListTableColumn<String, String> a = ListTableColumn.createDefault("a", Arrays.asList("a1", "a2", "a3"), false);
				model.add(a);
				ListTableColumn<String, String> b = ListTableColumn.createDefault("b", Arrays.asList("b1", "b2", "b3"), false);
				model.add(b);
				model.add(ListTableColumn.createDefault("c", Arrays.asList("c1", "c2", "c3"), false));
				SwingTable table = new SwingTable(model);
				b.addFilter(value -> !"b2".equals(value));
				model.remove(a);
				rowsShown.add(table.getRowCount());
				rowsShown.add(table.getValueAt(1, 0));

				ColumnCollectionTableModel one = new ColumnCollectionTableModel();
				one.add(ListTableColumn.createDefault("d", Arrays.asList("d1"), false));
				SwingTable sorted = new SwingTable(one);
				sorted.getRowSorter().toggleSortOrder(0);
				ListTableColumn<String, String> e = ListTableColumn.createDefault("e", Arrays.asList("e1"), false);
				one.add(e);
				rowsShown.add(sorted.getRowCount());
				one.remove(e);
				rowsShown.add(sorted.getRowCount());
			}
		});
		assertEquals(Arrays.asList(2, "b3", 1, 1), rowsShown);
	}
}
