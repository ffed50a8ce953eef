package components.lists;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import util.collections.ListContainer;
import util.concurrent.Background;
import util.concurrent.GuardedBy;
import util.contract.PreCondition;
import util.gui.ComponentFactoryProxy;
import util.gui.ComponentIF;
import util.gui.GuiResources;
import util.gui.ListIF;
import util.gui.ListModelIF;
import util.gui.ListModelImpl;
import util.gui.ScrollPaneIF;

/**
 * A generic component that contains a list of elements
 * shown by their descriptions.  This embeds a
 * scroll pane allowing it to be scrolled up and down, with limited
 * visibility.
 */
public abstract class 
	ListComponent<T, S>
	implements Serializable, ListContainer<T> 
{
	/**
	 * The number of visible rows in the list.
	 */
	private final int rows ;
	
	/**
	 * Object used for scrollable behavior.
	 */
	private final ScrollPaneIF scroller ;
	
	/**
	 * Lock guarding the elements of the list.
	 */
	private final Object mutex ;
	
	/**
	 * Elements represented by this component.
	 */
	@GuardedBy("mutex") private List<T> elements ;
	
	/**
	 * Underlying list model for GUI.
	 */
	private final AtomicReference<ListModelIF<S>> listModel ;
	
	/**
	 * The list.
	 */
	private final AtomicReference<ListIF<S>> list ;
	
	/**
	 * Flag indicating whether identical descriptions 
	 * are prohibited.
	 */
	private final AtomicBoolean identicalDescriptionsAvoided ;
	
	/**
	 * Serialization constant.
	 */
	private static final long serialVersionUID = 221206L ;

	/** 
	 * Constructor.  Construct list component.
	 * @param scroller the component that enables scrolling.
	 * @param elements initial elements in the list.
	 * @param rows the number of visible rows in the list.
	 */
	public ListComponent(
		ScrollPaneIF scroller, Collection<T> elements, int rows)
	{
		PreCondition.notNull("arg", scroller, elements) ;
		// Duplicate descriptions are allowed by default. No method shown here sets this flag to
		// true.
		this.identicalDescriptionsAvoided = new AtomicBoolean(false) ;
		
		this.scroller = scroller ;
		this.rows     = rows ;
		
		this.mutex = new Object() ;
		
		// The collection is copied, so later changes to the caller's collection do not affect this
		// list.
		this.elements = new ArrayList<T>(elements) ;
		
		this.listModel = new AtomicReference<ListModelIF<S>>(null) ;
		
		this.list = new AtomicReference<ListIF<S>>(null) ;
	}
	
	/**
	 * Constructor for an empty ListComponent.
	 * @param scroller manages the scroll pane for this component.
	 * @param rows the number of visible rows in the list.
	 */
	public ListComponent(ScrollPaneIF scroller, int rows)
	{
		this(scroller, new ArrayList<T>(), rows) ;
	}
	
	/**
	 * @return the description shown in the list for {@code elem}.
	 */
	public abstract S description(T elem) ;
	
	/**
	 * This class creates the GUI on EDT.
	 */
	private class CreateGui
		implements Runnable
	{	
		/**
		 * Post:  {@code	listModel != null && list != null &&
							scroller & list connected 		}
		 * 
		 * Create the list model and the list, and put the
		 * list in the scroller.
		 */
		@Override
		public void run()
		{
	        // Creates the model, then the list on it, and ends with a refresh that fills the model
	        // from the elements added so far.
	        listModel.set(new ListModelImpl<S>()) ;
	        list.set(ComponentFactoryProxy.getFactory().create(listModel.get())) ;
	        list().setFont(GuiResources.font().normal()) ;
	        list().setVisibleRowCount(rows) ;
	        scroller.setViewportView((ComponentIF) list()) ;
	        refresh() ;
		}
	}
	
	/**
	 * Post:  {@code	returns	listModel.get() != null}
	 * 
	 * @return the list model, created on EDT if not yet there. 
	 */
	private ListModelIF<S> listModel()
	{
		if ( listModel.get() == null )
			Background.invokeAndWait(new CreateGui()) ;
		
		return listModel.get() ;
	}
	
	/**
	 * @param mode the selection mode of {@code list}.
	 */
	public void setSelectionMode(int mode)
	{
		list().setSelectionMode(mode) ;
	}
	
	/**
	 * Post:  {@code	returns	a Runnable that when run, constructs 
								an array of description(T) in the same 
								order as in the list, and sets this 
								array as the current array of listModel	}
	 * 
	 * @return a runnable that refreshes the list: All 
	 * descriptions of the elements added to the list are 
	 * recalculated on EDT and the list is repainted
	 * with the new descriptions.
	 */
	private Runnable refresher()
	{
		return
			new Runnable()
			{
				@Override
				public void run()
				{
					// construct constituents
					List<S> descriptions = new ArrayList<S>() ;
					// Descriptions are gathered while holding the lock, but the model is updated
					// after the lock is released, so the model shows a snapshot of the elements.
					synchronized ( mutex )
					{
						for ( T elem : elements )	
							descriptions.add(description(elem)) ;
					}
					listModel().clear() ;
					listModel().addAll(descriptions) ;
					list().revalidate() ;
					list().repaint() ;
				}
			} ;
	}
	
	/**
	 * Refresh the current array of descriptions
	 * in {@code listModel} according to the elements
	 * that are currently in this component's {@code elements}.
	 */
	public void refresh()
	{
		// Refreshing is always queued for later on the EDT and never done on the spot. Calling it
		// while holding mutex therefore cannot deadlock with the refresher, which takes mutex
		// itself.
		Background.invokeLater(refresher()) ;
	}
	
	/**
	 * Remove all elements described by {@code description}.
	 * @return  {@code true} iff at least one element was removed.
	 */
	public boolean removeDescription(S description)
	{
		return removeAll(elementsDescribedBy(description)) ;
	}
	
	/**
	 * @param description
	 * @return all elements of the list of this object
	 * whose description is {@code description}.
	 */
	public List<T> elementsDescribedBy(S description)
	{
		List<T> list = new ArrayList<T>() ;
		
		synchronized ( mutex )
		{
			for ( T elem : elements )	
			{
				// Comparison uses equals on the given description, so a null description throws an
				// exception.
				if ( description.equals(description(elem)) )
					list.add(elem) ;
			}
		}
		
		return list ;				
	}
	
	/**
	 * @return the list model of this component.
	 */
	public ListModelIF<S> model()
	{
		return listModel() ;
	}
	
	/**
	 * @return the list of this component.
	 */
	public ListIF<S> list()
	{
		// Like listModel(), this first call blocks until CreateGui has run on the EDT. Both lazy
		// checks create the GUI, so whichever of the two is called first builds it.
		if ( list.get() == null )
			Background.invokeAndWait(new CreateGui()) ;

		return list.get() ;
	}
	
	/**
	 * @return the currently selected objects, for which the
	 * descriptions appear highlighted in the list on the GUI.
	 */
	public List<T> selected()
	{
		int[] selectedIndices = list().getSelectedIndices() ;
		List<T> list = new ArrayList<T>() ;
		synchronized ( mutex )
		{
			// List indices are assumed to match element positions. That breaks when duplicate
			// descriptions are suppressed in add, because the model then has fewer rows than there
			// are elements.
			for ( int index : selectedIndices )
				list.add(elements.get(index)) ;
		}
		return list ;
	}
	
	/**
	 * @return the elements of the list as an unmodifiable
	 * list.
	 */
	public List<T> asList()
	{
		synchronized ( mutex )
		{
			// This is a view of the live list, not a copy. The lock covers only creating the view,
			// not reading through it later.
			return
				Collections.unmodifiableList(
					elements) ;
		}
	}
	
	/**
	 * Remove this element from this object if it's there.
	 * @param elem the element to be removed.
	 * @return true iff the removal succeeded.
	 */
	@Override
	public boolean remove(T elem) 
	{
		boolean removed ;
		synchronized ( mutex )
		{
			removed = elements.remove(elem) ;
			refresh() ;
		}
		return removed ;
	}
	
	/**
	 * Remove all elements in the collection if they exist.
	 * @param elems the elements to be removed.
	 * @return true iff the removal succeeded at least once.
	 */
	public boolean removeAll(Collection<T> elems) 
	{
		boolean removed ;
		synchronized ( mutex )
		{
			removed = elements.removeAll(elems) ;
			refresh() ;
		}
		return removed ;
	}
	
	/**
	 * Remove the elements at the given indices.
	 * @return true iff at least one element was removed.
	 */
	public boolean removeAllIndices(
		int[] indices)
	{
		List<Integer> list = new ArrayList<Integer>() ;
		for ( int index : indices )
			list.add(index) ;
		return removeAllIndices(list) ;
	}
	
	/**
	 * Remove the elements at the given indices.
	 * @return true iff at least one element was removed.
	 */
	public boolean removeAllIndices(
		Collection<Integer> indices)
	{
		boolean removed = false ;
		
		synchronized ( mutex )
		{
			ListIterator<T> iterator = elements.listIterator() ;
			int k = 0 ;
			
			while ( iterator.hasNext() )
			{
				iterator.next() ;
				// The counter k follows each element's original position, so removing an element
				// does not shift the indices checked for the ones after it. For example, with
				// indices {0,2} on [a,b,c], the result is [b].
				if ( indices.contains(k++) )
				{	
					iterator.remove() ;
					removed = true ;
				}
			}
		}
		
		if ( removed )
			refresh() ;
		
		return removed ;
	}
	
	/**
	 * @return true iff elements were selected and removed
	 * from this component.
	 */
	public boolean removeSelected()
	{
		return removeAllIndices(list().getSelectedIndices()) ;
	}
	
	/**
	 * Add this element to this object. Its description is added
	 * to the list model unless identical descriptions are avoided
	 * and the description is already there.
	 * @param elem the element to be added.
	 * @return true iff the addition succeeded.
	 */
	@Override
	public boolean add(T elem) 
	{
		boolean added ;
		synchronized ( mutex )
		{
			added = elements.add(elem) ;
		}
		
		// The model is rebuilt from the elements by a queued refresh. When identical descriptions
		// are avoided, the element is still stored even if its description is not shown.
		boolean condition =
			identicalDescriptionsAvoided.get() ?
				!listModel().contains(description(elem)) :
				true ;
			
		// if description not already present, refresh to show it
		if ( condition )
		{	
			refresh() ;
		}
		
		return added ;
	}
	
	/**
	 * @return the element at {@code index}.
	 */
	@Override
	public T get(int index)
	{
		synchronized ( mutex )
		{
			return elements.get(index) ;
		}
	}
	
	/**
	 * @see ListContainer#addAll(Collection)
	 */
	@Override
	public boolean addAll(Collection<? extends T> addedElements) 
	{
		boolean added ;
		synchronized ( mutex )
		{
			added = elements.addAll(addedElements) ;
		}
		
		// The model is rebuilt from the elements by a queued refresh, without the duplicate check
		// done in add, even when identical descriptions are avoided.
		refresh() ;
		return added ;
	}
	
	/**
	 * @see util.collections.ListContainer#sort(java.util.Comparator)
	 */
	@Override
	public void sort(Comparator<? super T> comparator) 
	{
		synchronized ( mutex )
		{
			Collections.sort(elements, comparator) ;
		}
		
		refresh() ;
	}
	
	/**
	 * @see ListContainer#set(int, java.lang.Object)
	 */
	@Override
	public T set(int index, T elem) 
	{
		T old ;
		synchronized ( mutex )
		{
			old = elements.set(index, elem) ;
		}
		
		// This writes to the model row at the same index as the element, which assumes the rows
		// and the elements line up one to one.
		listModel().set(index, description(elem)) ;

		return old ;
	}

	/**
	 * Remove all elements and their descriptions.
	 */
	public void clear()
	{
		synchronized ( mutex )
		{
			elements.clear() ;
		}
		listModel().clear() ;
	}
	
	/**
	 * @return true iff {@code element} is in this component.
	 */
	public boolean contains(T element) 
	{
		synchronized ( mutex )
		{
			return elements.contains(element) ;
		}
	}

	/**
	 * @see ListContainer#indexOf(java.lang.Object)
	 */
	@Override
	public <S extends T> int indexOf(S object) 
	{
		synchronized ( mutex )
		{
			return elements.indexOf(object) ;
		}
	}
	
	/**
	 * @see ListContainer#size()
	 */
	@Override
	public int size() 
	{
		synchronized ( mutex )
		{
			return elements.size() ;
		}
	}
	
} // class ListComponent
