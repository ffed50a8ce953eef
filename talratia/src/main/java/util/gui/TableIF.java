/*
 * Table contract that repeats JTable methods so callers can use a ComponentIF rather than the
 * Swing class, while still exchanging Swing models, renderers, editors, sorters and print modes.
 * Because it extends TableModelListener, an implementation also receives model change events
 * through tableChanged. Methods marked UserInvokes are the ones a user action can trigger.
 */
package util.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.print.PrinterException;
import java.text.MessageFormat;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public interface TableIF extends ComponentIF, TableModelListener {
  void validate();
  void setModel(TableModel m);
  TableModel getModel();
  void removeAll();
  void repaint();
  
  public void setRowHeight(int rh);
  public int getRowHeight();
  public void setAutoResizeMode(int on);
  public Color getGridColor();

  public JTableHeader getTableHeader();

  public void setDefaultRenderer(Class<?> columnClass, TableCellRenderer renderer);
  /**
   * Overload that looks up the renderer by column name rather than by column class.
   */
  public void setDefaultRenderer(String name, TableCellRenderer renderer);
  public TableCellRenderer getDefaultRenderer(Class<?> columnClass);
  
  /**
   * Returned indexes are view rows, which differ from model rows once a row sorter is set.
   */
  public int[] getSelectedRows();
  
  @UserInvokes public void setRowSelectionInterval(int index0, int index1);
  
  public ListSelectionModel getSelectionModel();
  public void setSelectionModel(ListSelectionModel selectionModel);
  
  public void setBorder(Border border);
  public void doLayout();
  public void setPreferredScrollableViewportSize(Dimension size);
  
  public int getRowCount();
  
  boolean print() throws PrinterException;
  boolean print(JTable.PrintMode printMode) throws PrinterException;
  boolean print(JTable.PrintMode printMode, MessageFormat headerFormat, MessageFormat footerFormat) throws PrinterException;

  void tableChanged(TableModelEvent e);

  @UserInvokes void selectAll();

  @UserInvokes void clearSelection();
  
  void setDefaultEditor(Class<?> columnClass, TableCellEditor editor);
  
  TableColumnModel getColumnModel();
  
  RowSorter<? extends TableModel> getRowSorter();
  void setRowSorter(RowSorter<? extends TableModel> r);
  
  /**
   * Maps a view column index to its model index, since users can reorder columns in the view.
   */
  int convertColumnIndexToModel(int r);
  
  /**
   * Convert a view row with this before reading the model, because sorting or filtering reorders
   * view rows.
   */
  public int convertRowIndexToModel(int r);
  
  Object getValueAt(int rowIndex, int columnIndex);
}
