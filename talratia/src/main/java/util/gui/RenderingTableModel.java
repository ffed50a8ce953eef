package util.gui;

import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Provide table data, along with column controls and renderers.
 * Serves as documentation as well, since it is important
 * to implement these behaviors to correctly 
 * render the model to the view.
 */
public interface RenderingTableModel extends TableModel {
  
  /**
   * Supply the renderer directly
   * for given column name.
   * @param name is column name.
   * @return associated renderer.
   */
  public TableCellRenderer renderer(String name);
  
  /**
   * Provide a filter if
   * rows are to be filtered
   * before adding to model.
   * @return filtering rule.
   */
  public RowFilter<TableModel, Integer> filter();
  
  /**
   * Provide a sorter if
   * model is to be sortable.
   * @return sorting rule.
   */
  public RowSorter<TableModel> sorter();
  
  /**
   * Documents  the column model.
   * @return rendered column.
   */
  public TableColumnModel columnModel();
}
