package talratia.regression.table;

import components.tables.ColumnCollectionTableModel;
import components.tables.ColumnDataListener;
import components.tables.ListColumnModel;
import components.tables.ListTableColumn;

import talratia.data.DatasetIF;
import talratia.data.role.CurrentData;
import talratia.data.role.ResponseIF;
import talratia.output.FormattedTableModel;
import talratia.output.TableContainer;
import talratia.output.TableTitle;
import talratia.regression.AuxiliaryVariable;
import talratia.regression.Constant;
import talratia.regression.InteractiveLinearRegression;
import talratia.regression.LinearRegression;
import talratia.regression.XListFromData;
import talratia.roles.RoleIF;
import talratia.roles.RoleListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.event.ListDataEvent;

import matrix.BaseVec;

import util.concurrent.Background;
import util.concurrent.GuardedBy;
import util.concurrent.SmallGuiTask;
import util.contract.PreCondition;
import util.gui.GridBuilder;
import util.gui.gridbag.GridBag;
import util.lists.AliasedListListener;
import util.name.MutablyNamed;
import util.name.NameListener;

/**
 * Table container that lets the user choose which auxiliary variables go into an interactive
 * linear regression. It keeps the potential list in step with the current sample data and with the
 * response.
 */
public class RegressionInteractionTable extends TableContainer implements Serializable{

	/**
	 * Static, so setNonresponding stops every instance from rebuilding on data changes.
	 */
	private static boolean responding = true;
	
	
	/**
	 * Copy-on-write so that listener threads can iterate over it while changeInData clears and
	 * refills it.
	 */
	private final CopyOnWriteArrayList<AuxiliaryVariable> potential;

	
	/**
	 * The object to be trusted to convert the display and user selection
	 * into a multiple linear regression model.
	 */
	private final LinearRegression regression;

	private final ColumnCollectionTableModel model;

	private final NameColumnModel names;

	private final InColumn in;


	
	private final TableTitle title;



	private final AtomicReference<DatasetIF> currentData;


	@GuardedBy("this") private BaseVec currentY;


	public final static int IN_COLUMN = 1;

	public final static int E_COLUMN = 2;

	public final static int BETA_COLUMN = 3;


	private final RoleListener<DatasetIF> dataListener;
	
	
	private final SampleVariableListener sampleVariableListener;


	private final NameListener auxiliaryNameListener;
	
	private final ResponseNameListener responseNameListener;
	/**
	 * Once we deploy our GUI components, we can set this true
	 * and forget it.
	 */
	private final AtomicBoolean guiReady;

	/**
	 * Set when the response changes; while set, disable() hides
	 * the table and the next enable() shows it again.
	 */
	private final AtomicBoolean yChanging;



	public static final long serialVersionUID = 190308L;



	/**
	 * This constructor builds the columns, the title and the
	 * event managing classes.
	 * @param model Un-attributed <code>ColumnCollectionTableModel</code>
	 * @param regression Regression model which will be updated based on interactions with the table
	 * @param potential Auxiliary variables that can be included, excluded from the model
	 */
	private RegressionInteractionTable(ColumnCollectionTableModel model, InteractiveLinearRegression regression, List<AuxiliaryVariable> potential){
		
		super(new FormattedTableModel(model));

		this.model = model;
		this.potential = new CopyOnWriteArrayList<>();
		this.potential.addAll(potential);
		this.regression = regression;
		
		this.names = new NameColumnModel(potential);
		this.in = new InColumn(regression, potential);
		this.title = new TableTitle(regression, TableTitle.OMIT_DESCRIPTION);
		
		this.currentData = new AtomicReference<>(regression.sampleData());
		
		this.dataListener = new DataListener();		
		this.auxiliaryNameListener = new AuxiliaryNameListener();
		this.responseNameListener = new ResponseNameListener();		
		this.sampleVariableListener = new SampleVariableListener();
		
		this.guiReady = new AtomicBoolean(false);
		// Starts true, so the first enable() shows the table.
		this.yChanging = new AtomicBoolean(true);
	}
	
	

	public RegressionInteractionTable(ResponseIF y, InteractiveLinearRegression regression, List<AuxiliaryVariable> potential){
		this(regression,potential);
	}

	synchronized public static void setNonresponding(){
		responding = false;
	}

	/**
	 * @param regression Object that constructs regression frameworks from a list of included auxiliaries
	 * @param potential Enables/disables inclusion/exclusion of 'independent' variables
	 */
	public RegressionInteractionTable(InteractiveLinearRegression regression, List<AuxiliaryVariable> potential) {

		this(new ColumnCollectionTableModel(), regression, potential);
		// Because this() already ran with these arguments, a null argument may fail in the
		// delegated constructor before this check is reached.
		PreCondition.notNull("arg",regression,potential);
				
		
		this.in.addColumnDataListener(new InListener());
		
		/*
		 * Do up front work with inclusion model
		 */
		if(regression.x().dim() == 0){
			for( AuxiliaryVariable aux : potential){
				if(Constant.class.isInstance(aux)){
					regression.add(aux);
				}
			}
		}
	
		this.currentY = regression.y().actor();
		regression.y().listeners().add(new ResponseListener());
		if(regression.y().actor() != null){
			regression.y().actor().addNameListener(responseNameListener);
		}


		if(CurrentData.isCreated()){
			CurrentData.sample().listeners().add(dataListener);
			CurrentData.population().listeners().add(dataListener);
		}
		
		
		
		for(AuxiliaryVariable aux: potential){
			if(aux != null){
				aux.addNameListener(auxiliaryNameListener);
			}
		}

	}

	









	/**
	 * Externally, from the event dispatch
	 * thread or otherwise, make activity and availability
	 * of this table and its constituents nil.
	 */
	public void disable(){
		// The table is hidden only while a response change is pending. Otherwise only the In
		// column is disabled.
		if(yChanging.get()){
			super.setVisible(false);
		}
		in.disable();
	}

	/**
	 * Externally, from the event dispatch
	 * thread or otherwise, allow undisable
	 * ability to change included variables.
	 */
	public void enable(){

		// Clearing the flag atomically means only the first enable() after a response change makes
		// the table visible.
		if(yChanging.compareAndSet(true, false)){
			super.setVisible(true);
		}
		
		in.enable();
	}



	/*
	 * GUI
	 */

	public synchronized GridBag gui() {
		// The columns and title are built once, on the first call to gui().
		if(guiReady.compareAndSet(false, true)){
			new GuiBuilder().build(super.gui());
		}
		return super.gui();
	}


	private class GuiBuilder implements GridBuilder{

		public void build(GridBag grid) {			

			model.add(names);
			model.add(in);			
			model.add(new ResidualCorrelationColumnModel(regression, potential));
			model.add(new BetaColumnModel(regression, potential));
			model.add(new TColumnModel(regression, potential));


			addWithDefaults(title);
			
			// This listens to the variables of the dataset held at build time; DataListener moves
			// the listener when the sample changes.
			currentData.get().variables().addListener(sampleVariableListener);
		}
	}



	/*
	 * Listeners
	 */



	public NameListener auxiliaryNameListener(){return auxiliaryNameListener;}
	
	public NameListener responseNameListener(){return responseNameListener;}
	
	public final RoleListener<DatasetIF> dataListener(){return dataListener;}
	
	
	/**
	 * Moves the response name listener to the new response, rebuilds
	 * the potential auxiliaries when responding and refreshes the title.
	 */
	private class ResponseListener  implements RoleListener<BaseVec>{

		public void newActor(RoleIF<BaseVec> role) {
			
			// Locked because currentY is guarded by this. The name listener has to move from the
			// old response to the new one so that title updates follow the current response.
			synchronized (RegressionInteractionTable.this) {
				if(currentY != null){
					currentY.removeNameListener(responseNameListener);
				}
				currentY = role.actor();
				if(currentY != null){
					currentY.addNameListener(responseNameListener);
				}
			}
			
			
			// The flag is set before the rebuild so that a disable() during the change hides the
			// table.
			yChanging.set(true);
			
			if(responding){
				changeInData();	
			}

			new SmallGuiTask(){ public void run(){
				title.sourceChanged();
			}};		
		}
	}

	public void fitUpdated(){
		Background.invokeLater(new Runnable(){public void run(){
			for(int k = 0; k < model.getColumnCount(); k++){
				model.columnChanged(model.column(k));
			}
		}});
	}



	private class InListener implements ColumnDataListener{

		public void change(){
			for(int k = 0; k < model.getColumnCount(); k++){										
				model.columnChanged(model.column(k));
			}
			model.notifyListeners();
		}


		public void columnChanged(ListColumnModel model) {
			if(model == RegressionInteractionTable.this.in){
				change();
			}
		}


		public void columnChanged(ListColumnModel model, int rowIndex) {
			if(model == RegressionInteractionTable.this.in){
				change();
			}
		}


		public void rowInserted(ListColumnModel model, int rowIndex) {
			if(model == RegressionInteractionTable.this.in){
				change();
			}
		}
	}
	
	/*
	 * Methods providing outside influence
	 * in resetting what is in the model
	 */
	
	public void waitForIncludeCompletion() throws InterruptedException, ExecutionException{
		in.modelChangeFuture().get();
	}

	
	public void include(AuxiliaryVariable... aux) throws InterruptedException, ExecutionException{
		// Auxiliaries outside the potential list are ignored. Each setValueAt blocks until its
		// model change is done, so this must not be called on the event dispatch thread.
		for( AuxiliaryVariable x : inPotential(aux)){
			if(!in.getValueAt(x)){
				in.setValueAt(true,x);
			}
		}
	}
	
	
	public List<String> listOfIncluded(){
		List<String> list = new ArrayList<>();
		for(AuxiliaryVariable x : potential){
			if(in.getValueAt(x)){
				list.add(x.nameString());
			}
		}
		return list;
	}
	
	
	public void restoreFrom(List<String> aux) throws InterruptedException, ExecutionException{
		for(String name: aux){
			for(AuxiliaryVariable x : potential){
				// Names are matched exactly; a name with no match is skipped.
				if(x.nameString().equals(name.toString())){
				System.out.println("to set " + x + " to model");
					if(!in.getValueAt(x)){
						in.setValueAt(true,x);
					}
					
				}
			}
		}
	}
	
	
	
	public void remove(AuxiliaryVariable... aux) throws InterruptedException, ExecutionException{
		for( AuxiliaryVariable x : inPotential(aux)){
			if(in.getValueAt(x)){
				in.setValueAt(false,x);
			}
		}
	}

	
	/**
	 * The arguments to include or exclude and which must be contained in the
	 * potential auxiliary list
	 * @param aux All of, in any, possible arguments
	 * @return The list of existing auxiliaries
	 */
	private List<AuxiliaryVariable> inPotential(AuxiliaryVariable... aux){
		List<AuxiliaryVariable> list = new ArrayList<>();
		for(AuxiliaryVariable x : Arrays.asList(aux)){
			if(potential.contains(x)){
				list.add(x);
			}
		}		
		return list;
	}
	
	
	
	private class ResponseNameListener implements NameListener, Serializable{
		public void nameChanged(MutablyNamed named) {
			Background.invokeLater(new Runnable(){
				public void run() {
		
					title.sourceChanged();
				}});
			}

		public static final long serialVersionUID = 190308L;
	}


	private class AuxiliaryNameListener implements NameListener, Serializable{


		public void nameChanged(MutablyNamed named) {
			new SmallGuiTask(){public void run(){
				model.columnChanged(names);
			}};
		}

		public static final long serialVersionUID = 190308L;
	}


	

	public void titleSourceChanged(){
		title.sourceChanged();
	}
	
	
	/**
	 * Rebuilds the potential auxiliaries from the current data, keeps the
	 * previously included ones in the regression and hands the new list
	 * to all the columns.
	 */

	private void changeInData() {

		// The shared potential list is cleared and refilled under its own lock, which the GUI
		// thread does not take, so rebuilds from two threads do not interleave.
		final List<AuxiliaryVariable> potential_;
		synchronized (potential) {
			// Listeners come off the old auxiliaries before the list is replaced, so that renamed,
			// discarded variables no longer refresh the name column.
			for(AuxiliaryVariable aux : potential){
				aux.removeNameListener(auxiliaryNameListener);				
			}
		


			// Order is important here because we want to update the regression x when the potential list is instantiated on latest data

			List<AuxiliaryVariable> inWholeSample = new XListFromData();

			potential.clear();				
			for(AuxiliaryVariable var : inWholeSample){
				potential.add(var.forData(regression.sample().actor()));
			}
		
			// The Constant is always placed at index 0, ahead of the data variables.
			potential.add(0, new Constant(regression.sample()));

			for(AuxiliaryVariable aux : potential){

				aux.addNameListener(auxiliaryNameListener);				
			}

			List<AuxiliaryVariable> include = new ArrayList<>();
			for(AuxiliaryVariable newAux : potential){
				// Membership is carried over by name, because the new auxiliaries are fresh objects
				// bound to the current sample.
				if(regression.contains(newAux.nameString())){
					include.add(newAux);
				}
			}

			// The potential list is set before changeX, so the regression chooses x from the rebuilt
			// list.
			regression.setPotential(potential);
			regression.changeX(include);
		
			// A snapshot is taken for the GUI task so that later rebuilds cannot change the list while
			// the columns are being updated.
			potential_ = new ArrayList<>(potential);
		}

		/*
		 * We give the new list of models to all the columns
		 * then notify those listening
		 */	
		new SmallGuiTask(){public void run(){

			for(int k = 0; k < model.getColumnCount(); k++){
				ListColumnModel column = model.column(k);
				ListTableColumn.class.cast(column).changeSource(potential_);
			}			
			model.notifyListeners();
		}};		

	}






	private class DataListener implements RoleListener<DatasetIF>, Serializable{

		/**
		 * When responding is false the regression model continues regressing against original data
		 */
		public void newActor(RoleIF<DatasetIF> role) {



			Runnable guiTask = new Runnable(){
				
				public void run() {

					if(currentData != null && currentData.get() != null){
						currentData.get().variables().removeListener(sampleVariableListener);
					}

					// The listener is attached only when the sample role has a dataset.
					if(!CurrentData.sample().isEmpty()){
						CurrentData.sample().actor().variables().addListener(sampleVariableListener);
					}

					if(currentData != null){
						currentData.set(CurrentData.sample().actor());
					}

				}};

				Runnable task = new Runnable(){
					public void run(){
						if(responding){
							changeInData();
						}
						// Listeners are swapped on the GUI thread, and only when the sample
						// dataset is a different object from the one already tracked.
						if(CurrentData.sample().actor() != currentData.get()){
							Background.invokeAndWait(guiTask);
						}
					}
				};

				Background.submit(task);

		}


		public static final long serialVersionUID = 190308L;
	}




	private class SampleVariableListener implements AliasedListListener, Serializable{



		/**
		 * Process adds, changes and deletions to list of available variables to 
		 * model.
		 * @param e
		 */
		private void process(ListDataEvent e){
			// When responding, this rebuilds twice; when not responding, it still rebuilds once.
			if(responding){			
				changeInData();
			}	
			changeInData();
		}


		/**
		 * These AliasedListListener callbacks only trigger a rebuild; their return values carry no
		 * list result.
		 */
		public boolean add(Object e) {
			if(responding){			
				changeInData();
			}	
			return false;
		}


		public void add(int index, Object element) {
			if(responding){			
				changeInData();
			}	

		}


		public boolean addAll(@SuppressWarnings("rawtypes") Collection c) {
			if(responding){			
				changeInData();
			}	
			return false;
		}


		public void clear() {
			if(responding){			
				changeInData();
			}	

		}


		public boolean remove(Object o) {
			if(responding){			
				changeInData();
			}	
			return false;
		}


		public Object remove(int index) {
			if(responding){			
				changeInData();
			}	
			return null;
		}


		public boolean removeAll(@SuppressWarnings("rawtypes") Collection c) {
			if(responding){			
				changeInData();
			}	

			return false;
		}


		public Object set(int index, Object element) {
			if(responding){			
				changeInData();
			}	

			return null;
		}

		public static final long serialVersionUID = 190308L;
	}
}
