/*
 * Declares a list component bound to a ListModelIF of T, with access to its selection, renderer,
 * layout and visible rows. The selection setters carry UserInvokes, and reading the selection
 * comes in untyped forms returning Object and typed forms that take a Class for a subtype of T.
 */
package util.gui;

import java.util.List;

import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

public interface ListIF<T> extends ComponentIF
{
  public ListModelIF<T>         getListModel();

  public void                   setModel(ListModelIF<T> model);
  
  public int[]                  getSelectedIndices();
  
  public Object[]               getSelectedValues();
  
  /**
   * Returns the selection as a List of S, where the overload above gives a plain Object array.
   */
  public <S extends T>
      List<S>                   getSelectedValues(Class<S> type);
  
  public ListSelectionModel     getSelectionModel();
  
  public Object                 getSelectedValue();
  
  /**
   * Typed counterpart of getSelectedValue, bound to a subtype of T.
   */
  public <S extends T> S        getSelectedValue(Class<S> type);
  
  public void                   setCellRenderer(ListCellRenderer renderer);
  
  @UserInvokes
  public void                   setSelectedIndex(int index);

  @UserInvokes
  public void                   setSelectedIndices(int[] indices);

  @UserInvokes
  public void                   setSelectedValue(T value,boolean selected);

  /**
   * Selects by a name String instead of an index or element value; setSelectedNames takes several
   * names.
   */
  @UserInvokes
  public void                   setSelectedName(String name);
  
  @UserInvokes
  public void                   setSelectedNames(List<String> names);
  
  @UserInvokes
  public void                   setSelectionInterval(int first, int last);

  public void                   setSelectionMode(int mode);
  
  public int                    getSelectionMode();
  
  public void                   repaint();
  
  public void                   validate();
  
  public void                   clearSelection();
  
  public void                   setPrototypeCellValue(Object value);
  
  public void                   setVisibleRowCount(int count);
  
  public int                    getVisibleRowCount();
  
  public void                   ensureIndexIsVisible(int index);
  
  public void                   setLayoutOrientation(int orientation);
  
  public void                   addListSelectionListener(ListSelectionListener listener);
  
  public void                   removeListSelectionListener(ListSelectionListener listener);
}
