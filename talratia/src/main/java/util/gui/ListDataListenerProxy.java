/*
 * Keeps the listeners of one list model and sends them ListDataEvents whose source is that model.
 * Each event kind has an overload that builds the event from an index range and one that takes a
 * ready event and hands a loop over the listeners to a SmallGuiTask. Models can share one proxy,
 * so its listeners hear whichever model fires through it.
 */
package util.gui;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import util.concurrent.SmallGuiTask;

public class ListDataListenerProxy implements Serializable
{
  private final ListModelIF                       source;
  /**
   * The copy-on-write list lets a notification loop walk a snapshot while listeners are added or
   * removed.
   */
  private final CopyOnWriteArrayList<ListDataListener> listeners;
  
  public ListDataListenerProxy(ListModelIF source)
  {
    this.source    = source;
    this.listeners = new CopyOnWriteArrayList<ListDataListener>();
  }
  
  public void addListDataListener(ListDataListener l)
  {
    listeners.add(l);
  }
  
  public void removeListDataListener(ListDataListener l)
  {
    listeners.remove(l);
  }
  
  public List<ListDataListener> listeners()
  {
    // Read-only view of the live listener list.
    return Collections.unmodifiableList(listeners);
  }
  
  public void clear()
  {
    listeners.clear();
  }

  public void intervalAdded(int first, int last)
  {
    intervalAdded(new ListDataEvent(source,ListDataEvent.INTERVAL_ADDED, first, last));
  }
  
  public void intervalAdded(final ListDataEvent evt)
  {
    new SmallGuiTask()
    {
      @Override
      public void run()
      {
        for(ListDataListener listener : listeners)
          listener.intervalAdded(evt);
      }
    };
  }

  public void intervalRemoved(int first, int last)
  {
    intervalRemoved(new ListDataEvent(source,ListDataEvent.INTERVAL_REMOVED, first, last));
  }

  public void intervalRemoved(final ListDataEvent evt)
  {
    new SmallGuiTask()
    {
      @Override
      public void run()
      {
        for(ListDataListener listener : listeners)
          listener.intervalRemoved(evt);
      }
    };
  }

  public void contentsChanged()
  {
    // Covers the whole model: for a size of 5 the range is 0 to 4, and an empty model gives 0 to
    // -1.
    contentsChanged(new ListDataEvent(source,ListDataEvent.CONTENTS_CHANGED, 0, source.getSize() - 1));
  }
  
  public void contentsChanged(int first, int last)
  {
    contentsChanged(new ListDataEvent(source,ListDataEvent.CONTENTS_CHANGED, first, last));
  }

  public void contentsChanged(final ListDataEvent evt)
  {
    new SmallGuiTask()
    {
      @Override
      public void run()
      {
        for(ListDataListener listener : listeners)
          listener.contentsChanged(evt);
      }
    };
  }
}
