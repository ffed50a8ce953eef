package talratia.regression.table;

import components.tables.ListTableColumn;

import talratia.models.MutableModel;
import talratia.regression.AuxiliaryVariable;

import java.awt.Component;
import java.io.Serializable;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import util.comparators.DefaultComparator;
import util.concurrent.Background;
import util.concurrent.EmptyCallable;
import util.concurrent.GuardedBy;
import util.contract.Invariance;
import util.contract.N0;
import util.gui.ComponentFactoryProxy;
import util.gui.GuiException;
import util.gui.GuiResources;

/**
 * Editable checkbox column that shows whether each auxiliary is in the model. Each toggle runs the
 * model change on a background thread, and further toggles are refused until that change is
 * reported back on the GUI thread.
 */
public class InColumn extends ListTableColumn<AuxiliaryVariable,Boolean> implements Serializable{


	/**
	 * Name in the GUI
	 */
	private static final String NAME = "In";

	@N0 private final MutableModel model;

	private final Invariance invariance;

	/**
	 * Non-changing field.
	 */
	private final TableCellEditor editor;

	/**
	 * Turned off by setValueAt and turned on again once the
	 * model change has been processed.
	 */
	private final AtomicBoolean enabled;

	/**
	 * The most recently submitted model change.
	 */
	@GuardedBy("this") private transient Future<Boolean> modelChangeFuture;


	
	public static final long serialVersionUID = 190308L;
		

	
	public InColumn(MutableModel model, List<AuxiliaryVariable> potential){
		// Editable, defaulting to false for rows that have no value.
		super(NAME, potential, true, false);
		
		this.model = model;
		editor = new DefaultCellEditor(new JCheckBox());
		enabled = new AtomicBoolean(true);

		

		Background.invokeAndWait(new Runnable(){
			public void run(){
				JLabel waitLabel = new JLabel("    Wait. Model is busy.");
				waitLabel.setFont(GuiResources.font().normal());
			}
		});
		
		this.invariance = new Invariance(InColumn.class, this);
	}
	

	
	protected Boolean value(AuxiliaryVariable elem){
		return model.contains(elem);
	}

	protected AuxiliaryVariable transform(Boolean value, int rowIndex) {
		return get(rowIndex);
	}

	
	public Boolean getValueAt(AuxiliaryVariable x){
		Boolean value = false;
		if(contains(x)){
			value = getValueAt(indexOf(x));
		}
		return value;
	}



	
	/**
	 * Sets the checkbox value for the specified auxiliary and waits
	 * until the model has processed the inclusion/exclusion.
	 * Calling from the event dispatch thread raises a GuiException.
	 * @see talratia.models.MutableModel#add(AuxiliaryVariable)
	 * @see talratia.models.MutableModel#remove(AuxiliaryVariable)
	 * @param value true if x is to be in 
	 * @param x the auxiliary possibly to be under investigation
	 * @throws InterruptedException if the thread was interrupted while waiting
	 * @throws ExecutionException if the model change failed
	 */
	public void setValueAt(Boolean value, AuxiliaryVariable x) throws InterruptedException, ExecutionException{
		// The value is checked only when the column is enabled and x is a row; otherwise nothing
		// happens and nothing is awaited.
		if(enabled.get() && contains(x)){
			
			setValueAt(value, indexOf(x));

			// The check comes after submitting because waiting on the future from the event
			// dispatch thread would deadlock: the change re-enables the column through invokeLater
			// on that same thread.
			if(ComponentFactoryProxy.isEventDispatchThread()){
				throw new GuiException("Called from event dispatch thread");				
			}
			modelChangeFuture().get();
		}
	}




	/**
	 * Submits a background task that changes the model and then the table, and then 
	 * enables the components to generate a new model change.
	 * @param aValue
	 * @param rowIndex
	 */
	public void setValueAt(Boolean aValue, int rowIndex){
		// Only the caller that flips enabled from true to false starts a real change. Any caller
		// that loses keeps the pending change's future, so it waits for that change; an empty task
		// is submitted only when no change has been submitted yet.
		if(enabled.compareAndSet(true, false)){
			synchronized (this) {

				AuxiliaryVariable x = get(rowIndex);
				modelChangeFuture = Background.submit(modelChange(x, rowIndex, aValue));				
			}
		}else{
			synchronized (this) {
				if(modelChangeFuture == null){
					modelChangeFuture = Background.submit(new EmptyCallable());
				}
			}
		}
	}
	
	/**
	 * Check the consistency between the states of the 'In' column
	 * and the 'In' model for an auxiliary.
	 * @return true iff the two are consistent.
	 */
	private boolean consistentWithModel(){
		boolean valid = true;
				
		
		for(int k = 0; k < getRowCount(); k++){
			AuxiliaryVariable x = get(k);
			
			// A row counts as consistent when its checkbox matches model membership, either both
			// in or both out.
			if(getValueAt(k) == true){
				valid &= model.contains(x);
			}else{
				valid &= ! model.contains(x);
			}
		}
		
		return valid;
	}
	

	/**
	 * @return the future of the most recently submitted model change
	 */
	public synchronized Future<Boolean> modelChangeFuture(){
		return modelChangeFuture;
	}
	
	
	/**
	 * @param x the auxiliary to add to or remove from the model
	 * @param rowIndex row of x in this column
	 * @param add true to add x, false to remove it
	 * @return A call() that updates the 'In' model and then the 'In' column
	 */
	private Callable<Boolean> modelChange(final AuxiliaryVariable x, final int rowIndex, final boolean add){
		return new Callable<Boolean>(){
			public Boolean call(){	
				boolean done = false;
				try{															
					if(add){
						done = model.add(x);						
					}else{
						done = model.remove(x);						
					}		
				}finally{				
					Background.invokeLater(new Runnable(){							
						public void run() {		
							notifyColumnDataListeners(rowIndex);
							enable();							
						}});
				}
				return done;		
			}		
		};	
	}	
	

	public void enable(){

		enabled.set(true);
		super.enable();
	}

	/**
	 * Takes this column off the market. Users can't make the choices,
	 * nor can other GUI elements according to whether this column is 
	 * on the market.
	 */
	public void disable(){

		enabled.set(false);
		super.disable();
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
		TableCellRenderer def = table.getDefaultRenderer(Boolean.class);
		JCheckBox component 
		= JCheckBox.class.cast(def.getTableCellRendererComponent(table, value, true, hasFocus, row, column));
		component.setToolTipText("Check to include variable");
		return component;
	}
	
	public TableCellEditor editor(){
		return editor;
	}



	public Comparator<? super Boolean> getComparator(){
		return new DefaultComparator<>(Boolean.class);
	}

	

}
