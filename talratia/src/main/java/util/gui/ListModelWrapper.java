/*
 * Presents another ListModelIF as its own list, forwarding reads to that delegate and re-firing
 * the delegate's ListDataEvents through its own proxy. Because views listen to the wrapper rather
 * than the delegate, setModel can swap the delegate without views re-registering. The add, set,
 * remove, sort and clear methods do not reach the delegate, so its contents change only through
 * the delegate itself.
 */
package util.gui;

import java.io.Serializable;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import util.concurrent.ThreadConfined;

@ThreadConfined(value = "EDT")
public class ListModelWrapper<T> implements ListModelIF<T>,Serializable,ListDataListener
{
  private ListDataListenerProxy listeners;

  /**
   * Null after the no-argument constructor, so setModel must be called before any read such as
   * getSize or getElementAt.
   */
  private ListModelIF<T>        delegate;
  
  public ListModelWrapper()
  {
    ComponentFactoryProxy.checkThread();
    this.listeners = new ListDataListenerProxy(this);
    this.delegate  = null;
  }
  
  public ListModelWrapper(ListModelIF<T> model)
  {
    this();
    ComponentFactoryProxy.checkThread();
    delegate = model;
    // Registers the wrapper as a listener so delegate changes reach the wrapper's own listeners.
    delegate.addListDataListener(this);
  }
  
  public void setModel(ListModelIF<T> model)
  {
    ComponentFactoryProxy.checkThread();
    // Unhooks the old delegate so it no longer forwards events here; the null check covers the
    // first call after the no-argument constructor.
    if(delegate != null)
      delegate.removeListDataListener(this);
    delegate = model;
    delegate.addListDataListener(this);
    // Tells views the whole list changed, covering 0 to the new delegate's size - 1.
    listeners.contentsChanged();
  }
  
  @Override
  public void setListeners(ListDataListenerProxy listeners)
  {
    ComponentFactoryProxy.checkThread();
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
    return delegate.getElementAt(index);
  }

  @Override
  public <S extends T> boolean contains(S elem)
  {
    ComponentFactoryProxy.checkThread();
    return delegate.contains(elem);
  }

  @Override
  public int getSize()
  {
    ComponentFactoryProxy.checkThread();
    return delegate.getSize();
  }
  
  @Override
  public boolean add(T obj)
  {
    ComponentFactoryProxy.checkThread();
    return false;
  }
  
  @Override
  public void add(int index,T obj)
  {
  }
  
  @Override
  public boolean addAll(Collection<? extends T> list)
  {
    return false;
  }
  
  @Override
  public boolean remove(Object obj)
  {
    return false;
  }
  
  @Override
  public boolean removeAll(Collection<?> list)
  {
    return false;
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
  }
  
  @Override
  public void clear()
  {
  }
  
  @Override
  public List<T> asList()
  {
    ComponentFactoryProxy.checkThread();
    return delegate.asList();
  }

  @Override
  public <S extends T> int indexOf(S elem)
  {
    ComponentFactoryProxy.checkThread();
    return delegate.indexOf(elem);
  }

  @Override
  public void intervalAdded(ListDataEvent e)
  {
    ComponentFactoryProxy.checkThread();
    // The delegate's event is passed on unchanged, still naming the delegate as its source.
    listeners.intervalAdded(e);
  }

  @Override
  public void intervalRemoved(ListDataEvent e)
  {
    ComponentFactoryProxy.checkThread();
    listeners.intervalRemoved(e);
  }

  @Override
  public void contentsChanged(ListDataEvent e)
  {
    ComponentFactoryProxy.checkThread();
    listeners.contentsChanged(e);
  }
  
  @Override
  public T set(int index,T object)
  {
    return null;
  }
  
  @Override
  public T get(int index)
  {
    // get and size route through getElementAt and getSize, so they follow the current delegate.
    return getElementAt(index);
  }
  
  @Override
  public int size()
  {
    return getSize();
  }
  
  @Override
  public void removeIndices(Collection<Integer> indices)
  {
  }
  
  @Override
  public ListCellRenderer renderer()
  {
    return new DefaultListCellRenderer();
  }
  
  @Override
  public void clearListeners()
  {
    ComponentFactoryProxy.checkThread();
    listeners.clear();
  }
}
