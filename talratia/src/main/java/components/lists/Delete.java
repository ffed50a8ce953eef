package components.lists;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import util.command.Command;
import util.command.Task;
import util.concurrent.Background;
import util.concurrent.ThreadConfined;
import util.concurrent.ToInvokeLater;
import util.gui.ButtonIF;
import util.gui.ComponentIF;
import util.gui.GridBuilder;
import util.gui.ListIF;
import util.gui.ListModelIF;
import util.gui.gridbag.GridBag;
import util.tests.TargetState;

/**
 * Superclass for delete GUI component
 * that prompts for deletion a selected element
 * in a list.
 * 
 * TESTABLE STATES: {@link DeleteDialog#opened}
 *                  {@link Delete#actionCompleted}
 */
public abstract class 
	Delete<T> 
	extends Operation<T>
{
	/**
	 * Dialog to ask user if they want to delete the 
	 * selected element.
	 */
	@ThreadConfined("EDT")
	private final AtomicReference<DeleteDialog> dialog ;
	
	/**
	 * TargetState for completion of an action of this 
	 * component.  
	 */
	public final static TargetState actionCompleted = 
		new TargetState("Action completed") ;
		
	/**
	 * Ensures the GuiBuilder runs only once, even when gui() is called many times.
	 */
	private final AtomicBoolean guiReady = new AtomicBoolean(false) ;

	/**
	 * Text to display when asking if deletion should proceed
	 */
	private final String dialogTitle ;
	
	/**
	 * Name of this operation.
	 */
	private final String deleteQuery ;
	
	/**
	 * Constructor with the default name "Delete".
	 *
	 * @param list	the list whence the deletee shall flee.
	 * @param type	the type of the list elements.
	 * @param dialogTitle	text to ask user what she wants to do to
	 * the selected item(s) in the list.
	 */
	public Delete(
		ListIF<T> list, 
		Class<? extends T> type,
		String dialogTitle)
	{
		this(list, type, dialogTitle, "Delete") ;
	}
	
	/**
	 * Constructor specifying the Name of this operation, in the 
	 * case that the default name, in this case "Delete", is not suitable.
	 * @param list
	 * @param type
	 * @param dialogTitle
	 * @param deleteQuery "name" of deletion action (e.g., delete) 
	 */
	public Delete(
		ListIF<T> list, 
		Class<? extends T> type,
		String dialogTitle,
		String deleteQuery)
	{
		super(list, type) ;
		
		this.dialog = new AtomicReference<DeleteDialog>() ;
		
		this.dialogTitle = dialogTitle ;

		this.deleteQuery = deleteQuery ;
	}
	
	/**
	 * @return the components built by this class.
	 */
	@Override
	public synchronized GridBag gui()
	{
		// The flag is set before building, so the nested gui() call made by GuiBuilder skips this
		// branch instead of recursing. The method is synchronized, and Java locks are reentrant,
		// so that nested call from the same thread does not deadlock.
		if ( guiReady.compareAndSet(false, true) )
		{
			new GuiBuilder().build(super.gui()) ;
		}
		return super.gui() ;
	}
	
	/**
	 * Creates the delete dialog on the button of the GUI.
	 */
	private class GuiBuilder implements GridBuilder
	{
		@Override
		public void build(GridBag grid) 
		{
			// The dialog is anchored to the button found in the grid, so the superclass grid must
			// already hold a ButtonIF when gui() is first called.
			ComponentIF trigger = Delete.this.gui().get(ButtonIF.class) ;
			dialog.set(new DeleteDialog(trigger, dialogTitle));
		}
	}
	
	@Override
	public String name()
	{
		return deleteQuery ;
	}
	
	/**
	 * @return true as the callable is not meant to signal anything.
	 */
	@Override
	public Boolean call()
	{
		// dialog stays null until gui() has been called, so call() requires the GUI to be built
		// first.
		if ( dialog.get().show() )
		{
			Task.create(new DeleteCommand()).execute() ;
		}
		return true ;
	}
	
	/**
	 * Post: {@code	returns dialog.get() != null}
	 * 
	 * @return a dialog box for asking for user approval
	 * to completing the chosen action.
	 */
	public DeleteDialog dialog()
	{
		return dialog.get() ;
	}
	
	/**
	 * @return true if deletion of the {@code selected} element 
	 * is permitted.
	 * @param index the index of selected.
	 */
	protected abstract boolean permitDelete(int index, T selected) ;
	
	/**
	 * Called after the deletion of the chosen items has occurred.
	 */
	protected abstract void completeDeletion() ;
	
	private class DeleteCommand
		implements Command
	{
		/**
		 * Collects the selected values of the list model of {@code list}
		 * and submits their deletion to be run in background.
		 * This command executes on EDT after user accepts the deletion.
		 */
		@ToInvokeLater
		@Override
		public void execute() 
		{
			ListModelIF<T> model = list().getListModel() ;
			// LinkedHashMap keeps the keys in selection order and stores each index only once,
			// pairing every index with the element it held before any removal.
			final Map<Integer, T> delete = new LinkedHashMap<Integer, T>() ;
			for ( int index : selectedIndices() )
			{
				T item = model.getElementAt(index) ;
				delete.put(index, item) ;
			}
			// permitDelete may be slow, so it runs off the EDT. The model is changed later, back
			// on the EDT.
			Background.submit(new DeletionInList(delete)) ;
		}
	}
	
	private class DeletionInList
		implements Runnable
	{
		private final Map<Integer, T> delete ;
		public DeletionInList(Map<Integer, T> toDelete)
		{
			delete = toDelete ;
		}
		
		/**
		 * Filter the {@code delete} values by
		 * {@code permitDelete} on each element to be
		 * deleted and then execute the actual
		 * deletion of the permitted ones on EDT.
		 * 
		 * @see Runnable#run()
		 */
		@Override
		public void run() 
		{
			final Map<Integer, T> deleted = toBeDeleted(delete) ;
			Background.invokeLater(
				new Runnable(){
					/**
					 * Remove {@code deleted} from the model, 
					 * then signal completion. 
					 *     
					 * @see Runnable#run()
					 */
					@Override
					public void run() 
					{
						// delete selected indices of model
						ListModelIF<T> model = list().getListModel() ;
						// The removal uses the indices captured before the background step. If the
						// list changed in between, these indices may point at different elements.
						model.removeIndices(deleted.keySet()) ;

						// reset selection after successful deletion
						list().clearSelection();

						// completeDeletion runs first and the actionCompleted expectation fires
						// last, so a test observing completion sees everything that has already
						// been done.
						completeDeletion() ;
						
						// assume successful completion
						// signal completion
						expectations().execute(actionCompleted) ;
					}
				}) ;
		}
	}
	
	/**
	 * @param delete mapping {key, value} where key is the previous
	 * index of the value in the list.
	 * @return the elements to be deleted from the given 
	 * set of values that are proposed for deletion
	 */
	private Map<Integer, T> toBeDeleted(Map<Integer, T> delete)
	{
		// Only the entries permitDelete accepts are kept, in the original order. An empty result
		// removes nothing, but completion is still signalled.
		Map<Integer, T> map = new LinkedHashMap<Integer, T>() ;
		for ( Map.Entry<Integer, T> entry : delete.entrySet() )
		{
			if ( permitDelete(entry.getKey(), entry.getValue()) )
			{
				map.put(entry.getKey(), entry.getValue()) ;
			}
		}
		return map ;
	}
	
} // class Delete
