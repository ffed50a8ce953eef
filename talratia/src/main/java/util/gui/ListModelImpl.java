/*
 * Backs a list view with its own ArrayList and reports its changes through a
 * ListDataListenerProxy. Mutators change the list first and then fire an event whose range comes
 * from the state before or after the change, as each case needs. The class is annotated
 * ThreadConfined to EDT and most methods start with ComponentFactoryProxy.checkThread.
 * Constructors can seed the list from a collection, an AliasedList, one element or another model.
 */
package util.gui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListDataListener;

import util.concurrent.SmallGuiTask;
import util.concurrent.ThreadConfined;
import util.lists.AliasedList;
import util.lists.AliasedListListener;

@ThreadConfined(value = "EDT")
public class ListModelImpl<T> implements  ListModelIF<T>,Serializable,AliasedListListener<T>
{
  private ListDataListenerProxy listeners;
  /**
   * Owned by this model; outside code sees it only through the unmodifiable view from asList.
   */
  private final List<T>          elements;
  
  public ListModelImpl()
  {
    elements  = new ArrayList<T>();
    new SmallGuiTask()
    {
      @Override
      public void run()
      {
        // The proxy is created inside the task, so the listeners field is set by that task rather
        // than directly by the constructor.
        listeners = new ListDataListenerProxy(ListModelImpl.this);
      }
    };
  }
  
  public ListModelImpl(final Collection<? extends T> list)
  {
    this();
    new SmallGuiTask()
    {
      @Override
      public void run()
      {
        addAll(list);
      }
    };
  }
  
  public ListModelImpl(final AliasedList<T> list)
  {
    this();
    new SmallGuiTask()
    {
      @Override
      public void run()
      {
        addAll(list);
        // The model registers itself on the AliasedList after copying its contents.
        list.addListener(ListModelImpl.this);
      }
    };
  }
  
  public ListModelImpl(T elem)
  {
    this();
    ComponentFactoryProxy.checkThread();
    add(elem);
  }
  
  public ListModelImpl(ListModelIF<T> model)
  {
    this();
    ComponentFactoryProxy.checkThread();
    addAll(model.asList());
  }
  
  @Override
  public void setListeners(ListDataListenerProxy listeners)
  {
    ComponentFactoryProxy.checkThread();
    // Replacing the proxy cuts the listeners held by the old one off from this model's events.
    this.listeners = listeners;
  }
  
  @Override
  public void addListDataListener(ListDataListener l)
  {
    ComponentFactoryProxy.checkThread();
    listeners.addListDataListener(l);
  }

  @Override
  public void removeListDataListener(ListDataListener l)
  {
    ComponentFactoryProxy.checkThread();
    listeners.removeListDataListener(l);
  }

  @Override
  public T getElementAt(int index)
  {
    ComponentFactoryProxy.checkThread();
    return elements.get(index);
  }

  @Override
  public boolean contains(Object elem)
  {
    ComponentFactoryProxy.checkThread();
    return elements.contains(elem);
  }

  @Override
  public final int getSize()
  {
    ComponentFactoryProxy.checkThread();
    return elements.size();
  }
  
  @Override
  public final boolean add(T obj)
  {
    ComponentFactoryProxy.checkThread();
    // Size is read before adding because the new element lands at that index: with 3 elements the
    // event covers 3 to 3.
    int size = getSize();
    boolean added = elements.add(obj);
    if(added)
      listeners.intervalAdded(size, size);
    return added;
  }
  
  @Override
  public void add(int index, T obj)
  {
    ComponentFactoryProxy.checkThread();
    elements.add(index, obj);
    listeners.intervalAdded(index, index);
  }
  
  @Override
  public T set(int index,T obj)
  {
    ComponentFactoryProxy.checkThread();
    T old = elements.set(index, obj);
    listeners.contentsChanged(index, index);
    return old;
  }
  
  @Override
  public final boolean addAll(Collection<? extends T> list)
  {
    ComponentFactoryProxy.checkThread();
    boolean added = elements.addAll(list);
    listeners.contentsChanged(0,elements.size());
    return added;
  }
  
  @Override
  public boolean remove(Object obj)
  {
    ComponentFactoryProxy.checkThread();
    // The index must be taken before removal; indexOf and remove both act on the first equal
    // element, so the event names the removed slot.
    int index = elements.indexOf(obj);
    boolean removed = elements.remove(obj);
    if(removed)
      listeners.intervalRemoved(index, index);
    return removed;
  }
  
  @Override
  public boolean removeAll(Collection<?> list)
  {
    ComponentFactoryProxy.checkThread();
    boolean removed = elements.removeAll(list);
    // Several scattered elements may go, so one contentsChanged over the new size stands in for
    // per-index events.
    if(removed)
      listeners.contentsChanged();
    return removed;
  }
  
  @Override
  public void removeIndices(Collection<Integer> indices)
  {
    ComponentFactoryProxy.checkThread();
    ListIterator<T> iterator = elements.listIterator();
    int k = 0;
    while(iterator.hasNext())
    {
      iterator.next();
      // k counts positions in the list as it was before this call, because it advances even after
      // a removal: indices {1, 2} on [a, b, c, d] leave [a, d].
      if(indices.contains(k))
        iterator.remove();
      k++;
    }
    // Fired even when no index matched.
    listeners.contentsChanged();
  }
  
  @Override
  public void clearListeners()
  {
    ComponentFactoryProxy.checkThread();
    listeners.clear();
  }
  
  @Override
  public List<ListDataListener> listeners()
  {
    ComponentFactoryProxy.checkThread();
    return listeners.listeners();
  }
  
  @Override
  public void sort(Comparator<? super T> comparator)
  {
    ComponentFactoryProxy.checkThread();
    Collections.sort(elements,comparator);
    listeners.contentsChanged();
  }
  
  @Override
  public void clear()
  {
    ComponentFactoryProxy.checkThread();
    // Size is saved before clearing so the removed range is 0 to size - 1; an empty list fires
    // nothing.
    int size = getSize();
    if(size > 0)
    {
      elements.clear();
      listeners.intervalRemoved(0, size - 1);
    }
  }
  
  @Override
  public List<T> asList()
  {
    // Read-only view that follows later changes to the model.
    return Collections.unmodifiableList(elements);
  }
  
  @Override
  public <S extends T> int indexOf(S elem)
  {
    ComponentFactoryProxy.checkThread();
    return elements.indexOf(elem);
  }

  @Override
  public T get(int index)
  {
    ComponentFactoryProxy.checkThread();
    return elements.get(index);
  }
  @Override
  public int size()
  {
    return getSize();
  }
  
  @Override
  public ListCellRenderer renderer()
  {
    // A new default renderer on each call.
    return new DefaultListCellRenderer();
  }
  
  @Override
  public T remove(int index)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }
}
