package talratia.transformations;

import components.buttons.ButtonListener;

import talratia.data.DataDefiner;
import talratia.data.DataList;
import talratia.data.DatasetIF;
import talratia.data.Variables;
import talratia.roles.Role;
import talratia.roles.RoleIF;
import talratia.roles.RoleListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import matrix.BaseVec;

import util.concurrent.Immutable;
import util.concurrent.SmallGuiTask;
import util.concurrent.ThreadConfined;
import util.concurrent.ToInvokeLater;
import util.contract.PostCondition;
import util.contract.PreCondition;
import util.gui.CheckBoxIF;
import util.gui.GridBuilder;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Rendering;
import util.listeners.ListenerContainer;
import util.listeners.ListenerSet;
import util.lists.AliasedList;
import util.lists.AliasedListIntersection;
import util.patterns.HolderProxy;

/**
 * This list displays the variables of the sample and/or the population selected by the user.
 * There is a limit to its usability exhibited in its dependence on having only two data items.
 */
public class VariablesForTransformations extends Variables
implements DataList, VariableListSource {
	@ThreadConfined("EDT")
	private Map<Role<DatasetIF>,CheckBoxIF> dataButtons;
	@Immutable
	private final List<Role<DatasetIF>> data;
	private final DataDefiner dataDefiner;
	@ThreadConfined("EDT")
	private CheckBoxIF sampleButton,populationButton;
	private final AtomicBoolean includesSample,includesPopulation;
	
	// EVENTS
	private final ListenerSet<PropertyChangeListener> listeners;
	
	
	/**
	 * Registers one shared DataListener on both roles, so replacing either role's actor re-enables
	 * the check boxes and rebuilds the model.
	 */
	public VariablesForTransformations(DataDefiner arg, int rowsVisible) {
		super(new AliasedList<BaseVec>(),rowsVisible);
		PreCondition.notNull("arg",arg);
		this.dataDefiner = arg;
		// The order is population then sample; dataList() and updateModel() report datasets in
		// this order.
		List<Role<DatasetIF>> list = new ArrayList<Role<DatasetIF>>();
		list.add(arg.population());
		list.add(arg.sample());
		this.data = Collections.unmodifiableList(list);
		//
		RoleListener<DatasetIF> listener = new DataListener();
		for ( Role<DatasetIF> role : this.data)
			role.listeners().add(listener);
		//
		this.listeners = new ListenerSet<>(this);
		// Both flags are set by updateModel, from the boxes and the data in use.
		this.includesSample = new AtomicBoolean(false);
		this.includesPopulation = new AtomicBoolean(false);
	}

	/**
	 * Shows the variables of the one dataset in use, the intersection of both when both are in
	 * use, or an empty list when neither is; then records which datasets are in use and tells the
	 * listeners.
	 */
	public void updateModel() {
		List<AliasedList<BaseVec>> models = new ArrayList<>();
		for ( Role<DatasetIF> role : this.data) {
			if ( this.use(role) )
				models.add(role.actor().variables());
		}
		AliasedList<BaseVec> model = new AliasedList();
		if ( models.size()==1 )
			model = models.get(0);
		else if ( models.size()>1 )
			model = new AliasedListIntersection<>(models.get(0),models.get(1));
		this.setModel(model);
		includesSample.set(use(dataDefiner.sample()));
		includesPopulation.set(use(dataDefiner.population()));
		// Old and new values are null; listeners must query the includes methods for the new
		// state.
		listeners.proxy(PropertyChangeListener.class).propertyChange(new PropertyChangeEvent(VariablesForTransformations.this,"Data changed",null,null));
	}

	protected void doubleClick(BaseVec var) {
	}
	

	private GridBag grid;

	/**
	 * Builds the grid once and caches it; synchronized so two callers cannot both build it.
	 */
	@Override
	synchronized
	public GridBag gui() {
		if ( this.grid==null ) {
			// Starts as null and is set inside the GUI task; grid stays null if the task has not
			// run by the time it is read.
			AtomicReference<GridBag> created = new AtomicReference<GridBag>(this.grid);
			final GridBag superGrid = super.gui();
			new SmallGuiTask() {
				@Override
				public void run() {
					VariablesForTransformations.this.new GuiBuilder().build(superGrid);
					created.set(superGrid);
				}
			};
			this.grid = created.get();
		}
		return this.grid;
	}

	/**
	 * Lays out the two check boxes above the inherited list and wires them to the model.
	 */
	private class GuiBuilder implements GridBuilder {
		@Override
		public void build(GridBag grid) {
			GridBag innerGrid = new GridBag();
			innerGrid.addListHeader("Variables of  ", new Rendering(0,0).east());
			// sample check box
			sampleButton = grid.create(CheckBoxIF.class,"sampleButton");
			sampleButton.setText("Sample");
			innerGrid.add(sampleButton,1,0);
			// population check box
			populationButton = innerGrid.create(CheckBoxIF.class,"populationButton");
			populationButton.setText("Population");
			innerGrid.add(populationButton,2,0);
			grid.add(innerGrid,0,0);
			//
			dataButtons = new LinkedHashMap<>();
			dataButtons.put(dataDefiner.population(), populationButton);
			dataButtons.put(dataDefiner.sample(), sampleButton);
			ActionListener buttonListener = new SelectionListener();
			for ( CheckBoxIF box : dataButtons.values() )
				box.addActionListener(buttonListener);
			// Enabling first clears the selection of a box without real data, so the
			// setSelected(true) calls below still tick even those boxes.
			enableButtons();
			sampleButton.setSelected(true);
			populationButton.setSelected(true);
			// The model can only be built once dataButtons exists, because use() reads the boxes.
			updateModel();
			grid.pack();
		}
	}

	/**
	 * A role is used only when its actor has real data and its check box is selected; a null actor
	 * is rejected.
	 */
	protected boolean use(final Role<DatasetIF> role) {
		boolean accept = role.actor()!=null && role.actor().hasRealData();
		// Carries the box state back out of the GUI task; it holds the data-based answer until the
		// task sets it.
		HolderProxy<Boolean> proxy = new HolderProxy<>(accept,Boolean.class);
		new SmallGuiTask() {
			@Override
			public void run() {
				// Throws if the GUI has not been built, since dataButtons is still null.
				proxy.set(dataButtons.get(role).isSelected());
			}
		};
		accept &= proxy.get();
		return accept;
	}
	
	/**
	 * Ties each box's enabled state to whether its dataset has real data, and unticks a box that
	 * becomes disabled.
	 */
	private void enableButtons() {
		new SmallGuiTask() {
			@Override
			public void run() {
				for ( Role<DatasetIF> role : data ) {
					CheckBoxIF box = dataButtons.get(role);
					// A role whose actor is null counts as having no real data.
					boolean real = role.actor()!=null && role.actor().hasRealData();
					box.setEnabled(real);
					if ( !box.isEnabled() )
						box.setSelected(false);
					dataButtons.get(role).setEnabled(real);
					PostCondition.checkR(dataButtons.get(role).isEnabled()==real,"enabled");
				}
			}
		};
	}
	
	@Override
	public void setEnabled(boolean enable) {
		// Calling the superclass first keeps the list's own enabled state set before the boxes are
		// refreshed. Disabling leaves the boxes disabled with the rest of the grid.
		super.setEnabled(enable);
		if (enable)
			this.enableButtons();
	}

	@Override
	public List<DatasetIF> dataList() {
		List<DatasetIF> list = new ArrayList<>();
		for ( Role<DatasetIF> role : this.data )
			if ( this.use(role) )
				list.add(role.actor());
		return list;
	}

	/**
	 * Only the population box gets this listener; sample clicks are not reported through it.
	 */
	@Override
	public void addPopulationSelectionListener(final ActionListener listener) {
		new SmallGuiTask() {
			@Override
			public void run() {
				populationButton.addActionListener(listener);
			}
		};
	}

	@Override
	public void removePopulationSelectionListener(final ActionListener listener) {
		new SmallGuiTask() {
			@Override
			public void run() {
				populationButton.removeActionListener(listener);
			}
		};
	}

	/**
	 * A new actor in either role can change which boxes are usable and which variables exist.
	 */
	private class DataListener implements RoleListener<DatasetIF> {
		@Override
		public void newActor(RoleIF<DatasetIF> role) {
			enableButtons();
			updateModel();
		}
	}
	
	/**
	 * Rebuilds the model, which records the box states and tells listeners.
	 */
	private class SelectionListener extends ButtonListener {
		@Override
		@ToInvokeLater
		public void execute(ActionEvent e) {
			updateModel();
		}
	}


	/**
	 * @see talratia.transformations.VariableListSource#includesSample()
	 */
	@Override
	public boolean includesSample() { return this.includesSample.get(); }
	
	/**
	 * @see talratia.transformations.VariableListSource#includesPopulation()
	 */
	@Override
	public boolean includesPopulation() { return this.includesPopulation.get(); }
	
	/**
	 * @see talratia.transformations.VariableListSource#includesBoth()
	 */
	@Override
	public boolean includesBoth() { return this.includesSample.get() && this.includesPopulation.get(); }
	
	/**
	 * @see talratia.transformations.VariableListSource#listeners()
	 */
	@Override
	public ListenerContainer<PropertyChangeListener> listeners() { return this.listeners; }

}
