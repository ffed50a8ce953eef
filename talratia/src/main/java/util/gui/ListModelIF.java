/*
 * Merges the Swing ListModel with the ListContainer contract, so one object both feeds a list view
 * and can be edited like a list. On top of that it adds sorting, removal by index, a cell
 * renderer, and hooks to swap or empty the ListDataListenerProxy that carries its change events.
 */
package util.gui;

import java.io.Serializable;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

import util.collections.ListContainer;

public interface ListModelIF<T> extends ListModel,ListContainer<T>, Serializable
{
  public void                  addListDataListener(ListDataListener listener);
  
  public void                  removeListDataListener(ListDataListener listener);
  
  public T                     getElementAt(int index);
  
  public int                   getSize();
  
  public void                  add(int index, T element);
  
  public <S extends T> boolean contains(S element);
  
  public void                  sort(Comparator<? super T> comparator);

  public void                  clear();
  
  public List<T>               asList();
  
  public boolean               removeAll(Collection<?> elements);
  
  /**
   * Lets several models fire through one shared proxy.
   */
  public void                  setListeners(ListDataListenerProxy listeners);
 
  public List<ListDataListener> listeners();
  
  public void                  removeIndices(Collection<Integer> indices);
  
  public ListCellRenderer      renderer();
  
  public void                  clearListeners();

}
