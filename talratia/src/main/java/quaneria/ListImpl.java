/*
 * List component that keeps its selection as its own list of indices into a ListModelIF, separate
 * from the Swing selection model, which only holds the mode. Each index setter first calls busy on
 * every listener, then updates the indices, sends each listener a ListSelectionEvent and calls
 * idle on it. Selecting by name maps names to indices and passes them to setSelectedIndices. Reads
 * turn stored indices into elements on demand, so they reflect the model's current contents.
 * Nearly all methods first require the thread checked by ComponentFactoryProxy.checkThread.
 */
package quaneria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import util.concurrent.ThreadConfined;
import util.gui.ComponentFactoryProxy;
import util.gui.ListIF;
import util.gui.ListModelIF;
import util.gui.ListModelImpl;
import util.gui.UserInvokes;
import util.name.MutablyNamed;
import util.name.Named;

@ThreadConfined("EDT")
public class ListImpl<T> extends ComponentImpl implements ListIF<T>
{
private ListModelIF<T> model;
/**
 * Indices in the order they were set; the first entry is the one getSelectedValue reports.
 */
private final List<Integer> selectedIndices;
private int visibleRowCount; 
/**
 * Stores only the selection mode; selectedIndices is never copied into it, and the setters do not
 * consult the mode.
 */
private final ListSelectionModel selectionModel;
/**
 * Copy-on-write, so a listener added or removed during a notification loop does not break the
 * iteration.
 */
private final CopyOnWriteArrayList<ListSelectionListener> listeners;
/**
 * The selection modes that setSelectionMode accepts.
 */
private static final List<Integer> modes = Arrays.asList(new Integer[]{
    ListSelectionModel.SINGLE_INTERVAL_SELECTION,
    ListSelectionModel.MULTIPLE_INTERVAL_SELECTION,
    ListSelectionModel.SINGLE_SELECTION});
     
public ListImpl(ListModelIF<T> model)
   {
   ComponentFactoryProxy.checkThread();
   // A null model becomes an empty ListModelImpl, so the model field is never null after
   // construction.
   if(model == null) this.model = new ListModelImpl<T>();
      else this.model = model;
   this.listeners = new CopyOnWriteArrayList<ListSelectionListener>();
   this.selectedIndices = new LinkedList<Integer>();
   this.selectionModel = new DefaultListSelectionModel();
   selectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
   }

@Override public ListModelIF<T> getListModel()
   {
   ComponentFactoryProxy.checkThread();
   return model;
   }

@Override public void setModel(ListModelIF<T> model)
   {
   ComponentFactoryProxy.checkThread();
   // A model that is not already a ListModelImpl is wrapped in a new one; the existing selection
   // indices are kept.
   if(model instanceof ListModelImpl) this.model = (ListModelImpl)model; 
      else this.model = new ListModelImpl<T>(model);
   }

@Override public Object[] getSelectedValues()
   {
   ComponentFactoryProxy.checkThread();
   List<Object> selected = new ArrayList<Object>();
   // Each element is looked up now, so a model changed since selection gives the current element
   // at that index.
   for(int index : selectedIndices) selected.add(model.getElementAt(index));
   Object[] objects = selected.toArray(new Object[selected.size()]);
   
   return objects;
   }

@Override public <S extends T> List<S> getSelectedValues(Class<S> type)
   {
   ComponentFactoryProxy.checkThread();
   List<S> instances;
   Object[] values= getSelectedValues();
   instances = new ArrayList<S>();
   // Values of other types are dropped; for example, selected values ["a", 3] with String.class
   // give ["a"].
   for(Object value: values) if(type.isInstance(value)) instances.add(type.cast(value));
   return instances;
   }

@Override public ListSelectionModel getSelectionModel()
   {
   ComponentFactoryProxy.checkThread();
   return selectionModel;
   }

@Override public Object getSelectedValue()
   {
   ComponentFactoryProxy.checkThread();
   Object selected;
   // With nothing selected the result is null; otherwise it is the element at the first stored
   // index.
   if(selectedIndices.isEmpty()) selected = null;
      else selected = model.getElementAt(selectedIndices.get(0));
   return selected;
   }

@Override public <S extends T> S getSelectedValue(Class<S> type)
   {
   ComponentFactoryProxy.checkThread();
   Object selected = getSelectedValue();
   S cast = null;
   // Also null when the selected value is not an instance of the requested type.
   if(type.isInstance(selected))
      cast = type.cast(selected);
      
   return cast;
   }

@Override @UserInvokes public void setSelectedIndex(int index)
   {
   ComponentFactoryProxy.checkThread();
   if(listeners.size() > 0)
   {
   // Every listener is marked busy before the index is checked.
   for(ListSelectionListener listener: listeners) busy(listener);
   }
   // For a model of size 3, only indices 0 to 2 are accepted, so index 3 throws.
   if(index < 0 || index >= model.getSize()) throw new IndexOutOfBoundsException();
   
   selectedIndices.clear();
   selectedIndices.add(index);
   
   // One non-adjusting event covering just the new index.
   ListSelectionEvent event = new ListSelectionEvent(this,index,index,false);
   for(ListSelectionListener listener: listeners)
      {
      listener.valueChanged(event);
      idle(listener);
      }
   }

@Override @UserInvokes public void setSelectedIndices(int[] indices)
   {
   ComponentFactoryProxy.checkThread();
   if(listeners.size() > 0)
   {
   for(ListSelectionListener listener: listeners) busy(listener);
   }
   selectedIndices.clear();
   // Sorting happens in place, so the caller's array is reordered and indices are stored in
   // ascending order.
   Arrays.sort(indices);
   
   for(int index: indices)
   {
   // Out-of-range indices are skipped silently; for size 3, {5, 1, -1} sorts to {-1, 1, 5} and
   // selects only 1.
   if(index < 0 || index >= model.getSize()) continue;

   selectedIndices.add(index);
   
   // One adjusting event per accepted index, fired as each one is added.
   ListSelectionEvent event = new ListSelectionEvent(this,index,index,true);
   for(ListSelectionListener listener: listeners)
      {
      listener.valueChanged(event);
      idle(listener);
      }
   }
   // The exception comes after any events and leaves the selection empty.
   if(selectedIndices.isEmpty())
      throw new IllegalArgumentException("nothing selected");
   }

@Override @UserInvokes public void setSelectedValue(T anObject,boolean shouldScroll)
   {
   ComponentFactoryProxy.checkThread();
   if(listeners.size() > 0)
   {
   for(ListSelectionListener listener: listeners) busy(listener);
   }
   if(model.contains(anObject))
   {
   selectedIndices.clear();
   
   // indexOf gives the first matching position, so with duplicate elements the earliest one is
   // selected.
   int index = model.indexOf(anObject);
   selectedIndices.add(index);
   
   ListSelectionEvent event = new ListSelectionEvent(this,index,index,false);
   for(ListSelectionListener listener: listeners)
      { 
      listener.valueChanged(event);
      idle(listener);
      }
   }
   else throw new IllegalArgumentException("does not contain " + anObject);
   }

@Override public void setSelectedName(String name)
   {
   ComponentFactoryProxy.checkThread();
   setSelectedNames(Arrays.asList(new String[]{name}));
   }

@Override public void setSelectedNames(List<String> names)
   {
   ComponentFactoryProxy.checkThread();
   
   List<Integer> indexes = new ArrayList<Integer>();
   for(int k = 0; k < model.getSize(); k++)
      {
      Object elem = model.getElementAt(k);
      boolean found = false;
      // Names are matched by MutablyNamed short name first, then Named name string, then toString.
      if(elem instanceof MutablyNamed)
         {
         found = names.contains(MutablyNamed.class.cast(elem).name().toShortString());
         }
      else if(elem instanceof Named)
         {
         found = names.contains(((Named)elem).nameString());
         }
      else
         {
         found = names.contains(elem.toString());
         }
      if(found) indexes.add(k);
   }
   int[] array = new int[indexes.size()];
      for(int i = 0; i < indexes.size(); i++) array[i] = indexes.get(i); 
   // When no element matches, the empty array makes setSelectedIndices throw
   // IllegalArgumentException.
   setSelectedIndices(array);
   }


@Override @UserInvokes public void setSelectionInterval(int anchor, int lead)
   {
   ComponentFactoryProxy.checkThread();
   if(listeners.size() > 0)
   {
   for(ListSelectionListener listener: listeners) busy(listener);
   }
   // Anchor and lead may come in either order; for example, (4, 1) selects 1, 2, 3 and 4 with one
   // event spanning 1 to 4.
   int begin = Math.min(anchor,lead);
   int end = Math.max(anchor,lead);
   // The range is checked before clearing, so a rejected interval leaves the previous selection in
   // place.
   if(begin < 0 || end >= model.getSize())
      throw new IllegalArgumentException("out of range");
   
   selectedIndices.clear();
   
   for(int k = begin; k <= end; k++) selectedIndices.add(k);
   
   ListSelectionEvent event = new ListSelectionEvent(this,begin,end,false);
   for(ListSelectionListener listener: listeners)
      {
      listener.valueChanged(event);
      idle(listener);
      }
   }


@Override public void setSelectionMode(int selectionMode)
   {
   ComponentFactoryProxy.checkThread();
   // Any value not in modes is refused before the Swing model sees it.
   if(!modes.contains(selectionMode))
      throw new IllegalArgumentException("mode " + selectionMode);
   selectionModel.setSelectionMode(selectionMode);
   }


@Override public int getSelectionMode()
   {
   ComponentFactoryProxy.checkThread();
   return selectionModel.getSelectionMode();
   }


 @Override public void validate()
   {
   }

@Override public void clearSelection()
   {
   ComponentFactoryProxy.checkThread();
   // No event is sent to listeners when the selection is cleared.
   selectedIndices.clear();
   }

@Override public void setPrototypeCellValue(Object prototypeCellValue)
   {
   }

@Override public void setVisibleRowCount(int visibleRowCount)
   {
   ComponentFactoryProxy.checkThread();
   this.visibleRowCount = visibleRowCount;
   }

@Override public void repaint()
   {
   // nothing at the pseudo gui level 
   }

@Override public void ensureIndexIsVisible(int index)
   {
   // nothing we can do here 
   }

@Override public void setLayoutOrientation(int layoutOrientation)
   {
   }

@Override public int getVisibleRowCount()
   {
   ComponentFactoryProxy.checkThread();
   return visibleRowCount;
   }

@Override public void setCellRenderer(ListCellRenderer cellRenderer)
   {
   // nothing we can do or know about 
   }

@Override public String toString()
{
ListModelIF<T> model = getListModel();
// The type shown is the simple class name of the first element, or "?" when the model is empty.
String type = (model.size() > 0)? model.getElementAt(0).getClass().getSimpleName() : "?";
    return "A list of  " + type + ":" + getListModel().asList();
}

@Override public void addListSelectionListener(ListSelectionListener listener)
   {
   ComponentFactoryProxy.checkThread();
   listeners.add(listener);
   }

@Override public void removeListSelectionListener(ListSelectionListener listener)
   {
   ComponentFactoryProxy.checkThread();
   listeners.remove(listener);
   // idle is called even for a listener that was not registered.
   idle(listener);
   }


@Override public int[] getSelectedIndices()
   {
   ComponentFactoryProxy.checkThread();
   // Copies indices in stored order: ascending after setSelectedIndices, or anchor-to-lead order
   // is not kept, since intervals are stored low to high.
   int[] indexes = new int[selectedIndices.size()];
   int k = 0;
   for(int index: selectedIndices) indexes[k++] = index;
   return indexes;
   }
}
