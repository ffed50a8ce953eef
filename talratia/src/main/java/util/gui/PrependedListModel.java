/*
 * Shows a list of its own elements in front of a wrapped model, as one list whose indices start
 * with the prepended part. Mutators change only the prepended part, a ListModelImpl sharing this
 * model's listener proxy, and clear changes nothing, while the wrapped model is only read and
 * listened to. Elements added as prompts are also remembered so the custom renderer can draw them
 * in gray.
 */
package util.gui;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import util.concurrent.ThreadConfined;
import util.contract.PreCondition;
import util.lists.AliasedList;

@ThreadConfined(value = "EDT")
public class PrependedListModel<T> implements ListModelIF<T>, ListDataListener
{
  /**
   * Prepended elements; they occupy indices 0 to added.getSize() - 1 of the combined list.
   */
  private final ListModelIF<T>           added;
  private final ListModelIF<T>           model;
  private ListDataListenerProxy listeners;
  /**
   * Values to draw with the gray renderer, matched by equals through contains.
   */
  private List<T>               prompts;
  
  private ListCellRenderer      defaultRenderer;
  private ListCellRenderer      renderer;
  
  public PrependedListModel(ListModelIF<T> model)
  {
    ComponentFactoryProxy.checkThread();
    PreCondition.notNull("arg",model);
    this.model    = model;
    this.model.addListDataListener(this);
    added       = new ListModelImpl<T>();
    listeners   = new ListDataListenerProxy(this);
    // Sharing the proxy makes changes to the prepended part fire straight to this model's
    // listeners; their indices need no shift because that part comes first.
    added.setListeners(listeners);
    prompts     = new ArrayList<T>();
    defaultRenderer = new DefaultListCellRenderer();
    renderer        = new Renderer();
  }
  
  public PrependedListModel(AliasedList<T> list)
  {
    this(new ListModelImpl<T>(list));
  }
  
  public PrependedListModel(ListModelIF<T> model, T ... objects)
  {
    this(model);
    // The objects become ordinary prepended elements, not prompts.
    addAll(Arrays.asList(objects));
  }


  @Override 
  public void add(int index, T obj)
  {
    ComponentFactoryProxy.checkThread();
    added.add(index,obj);
  }  

  /**
   * index counts within the prepended part, which equals its position in the combined list.
   */
  public boolean addAsPrompt(int index, T obj)
  {
    ComponentFactoryProxy.checkThread();
    prompts.add(obj);
    add(index,obj);
    return true;
  }
  
  @Override
  public T set(int index, T obj)
  {
    ComponentFactoryProxy.checkThread();
    return added.set(index, obj);

  }
  
  @Override
  public boolean add(T obj)
  {
    ComponentFactoryProxy.checkThread();
    boolean addition = false;
    addition = added.add(obj);
    return addition;
  }
  public boolean addAsPrompt(T obj)
  {
    ComponentFactoryProxy.checkThread();
    prompts.add(obj);
    
    return add(obj);
  }
  
  @Override
  public boolean remove(T obj)
  {
    ComponentFactoryProxy.checkThread();
    return added.remove(obj);
  }
  
  @Override
  public void sort(Comparator<? super T> comparator)
  {
    ComponentFactoryProxy.checkThread();
    added.sort(comparator);
  }
  
  //Can't clear a wrapped list
  @Override
  public void clear()
  {
  }

  @Override
  public void intervalAdded(ListDataEvent e)
  {
    ComponentFactoryProxy.checkThread();
    // Events from the wrapped model carry its own indices, so instead of shifting them the whole
    // combined list is reported as changed.
    notifyListeners();
  }

  @Override
  public void intervalRemoved(ListDataEvent e)
  {
    ComponentFactoryProxy.checkThread();
    notifyListeners();
  }

  @Override
  public void contentsChanged(ListDataEvent e)
  {
    ComponentFactoryProxy.checkThread();
    notifyListeners();
  }
  
  @Override
  public final boolean addAll(Collection<? extends T> obj)
  {
    ComponentFactoryProxy.checkThread();
    return added.addAll(obj);
  }
  
  @Override
  public <S extends T> boolean contains(S elem)
  {
    ComponentFactoryProxy.checkThread();
    // Checks both parts, though removeAll, remove and removeIndices reach only the prepended part.
    return added.contains(elem) || model.contains(elem);
  }
  
  @Override
  public boolean removeAll(Collection<?> list)
  {
    ComponentFactoryProxy.checkThread();
    return added.removeAll(list);
  }

  @Override
  public T getElementAt(int index)
  {
    ComponentFactoryProxy.checkThread();
    T elem = null;
    // With 2 prepended and 3 wrapped elements, index 1 comes from the prepended part and index 3
    // maps to wrapped index 1; 5 or -1 throws IndexOutOfBoundsException.
    if(index >= 0 && index < getSize())
    {
      if(index < added.getSize())
        elem = added.getElementAt(index);
      else
        elem = model.getElementAt(index - added.getSize());
    }
    else
    {
      throw new IndexOutOfBoundsException();
    }
    return elem;
  }

  @Override
  public <S extends T> int indexOf(S elem)
  {
    ComponentFactoryProxy.checkThread();
    int index = -1;
    // An element present in both parts reports its prepended position; a wrapped index is shifted
    // by the prepended size, while -1 stays -1.
    if(added.contains(elem))
      index = added.indexOf(elem);
    else
    {
      index = model.indexOf(elem);
      if(index >= 0)
        index += added.getSize();
    }
    return index;
  }

  @Override
  public void removeListDataListener(ListDataListener l)
  {
    ComponentFactoryProxy.checkThread();
    listeners.removeListDataListener(l);
  }

  @Override
  public void addListDataListener(ListDataListener l)
  {
    ComponentFactoryProxy.checkThread();
    listeners.addListDataListener(l);
  }
  
  @Override
  public List<T> asList()
  {
    ComponentFactoryProxy.checkThread();
    // A fresh copy, so later changes to either part do not show in it.
    List<T> list = new ArrayList<T>();
    list.addAll(added.asList());
    list.addAll(model.asList());
    return list;
  }
  
  @Override
  public int getSize()
  {
    ComponentFactoryProxy.checkThread();
    return added.getSize() + model.getSize();
  }
  
  public void notifyListeners()
  {
    ComponentFactoryProxy.checkThread();
    listeners.contentsChanged();
  }
  
  @Override
  public void setListeners(ListDataListenerProxy listeners)
  {
    ComponentFactoryProxy.checkThread();
    this.listeners = listeners;
    // The new proxy is passed on to the prepended part so both keep firing to the same listeners.
    added.setListeners(listeners);
  }
  
  @Override
  public List<ListDataListener> listeners()
  {
    ComponentFactoryProxy.checkThread();
    return listeners.listeners();
  }

  @Override
  public T get(int index)
  {
    ComponentFactoryProxy.checkThread();
    return getElementAt(index);
  }
  
  @Override
  public int size()
  {
    ComponentFactoryProxy.checkThread();
    return getSize();
  }
  
  @Override
  public void removeIndices(Collection<Integer> indices)
  {
    ComponentFactoryProxy.checkThread();
    // Indices are positions in the prepended part, which match the combined positions there;
    // wrapped elements cannot be removed this way.
    added.removeIndices(indices);
  }
  
  /**
   * One label instance is reused for every prompt cell; other values keep the component from the
   * default renderer.
   */
  private class Renderer extends JLabel implements ListCellRenderer
  {
    public Renderer()
    {
      this.setForeground(Color.gray);
    }
    
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
      ComponentFactoryProxy.checkThread();
      // The default renderer runs for every value, so non-prompt cells keep its look, including
      // selection.
      Component comp = defaultRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      if(prompts.contains(value))
      {
        this.setText(value.toString());
        this.setForeground(Color.gray);
        comp = this;
      }
      return comp;
    }
  }

  @Override
  public ListCellRenderer renderer()
  {
    ComponentFactoryProxy.checkThread();
    return renderer;
  }
  
  @Override
  public void clearListeners()
  {
    ComponentFactoryProxy.checkThread();
    listeners.clear();
  }
}
