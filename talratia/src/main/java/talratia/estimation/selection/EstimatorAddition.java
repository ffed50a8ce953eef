/*
 * Builds a Swing panel where the user picks a model type (regression or mixed model), a weights
 * option and an estimation method, and then adds the matching estimator to an estimator list. Each
 * change to the radio group, check box or combo box runs Listener, which refreshes the model list
 * and looks up a method string in selectionMap. The Add button's OkAction turns that string, via
 * constructorMethod, into a class name in talratia.estimation and passes it with the current model
 * proxy to EstimatorStorer on a background thread. A static check at class load requires each of
 * those classes to exist. gui() must run before any listener fires, because it fills the component
 * references the listeners share.
 */
package talratia.estimation.selection;

import components.buttons.ButtonAction;
import components.buttons.ButtonListener;

import talratia.domain.DomainDefinition;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;
import talratia.mixed.MixedModelProxyIF;
import talratia.models.ModelProxyIF;
import talratia.models.ModelStorage;
import talratia.models.StorageListener;
import talratia.regression.RegressionProxyIF;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.awt.event.KeyEvent;

import swinggui.button.RadioButtonGroup;

import util.command.Command;
import util.command.Task;
import util.concurrent.Background;
import util.concurrent.GuardedBy;
import util.concurrent.Immutable;
import util.concurrent.SmallGuiTask;
import util.concurrent.ToInvokeLater;
import util.gui.ButtonIF;
import util.gui.CheckBoxIF;
import util.gui.ComboBoxIF;
import util.gui.ComboBoxModelIF;
import util.gui.ComboBoxModelImpl;
import util.gui.ComponentIF;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.GuiResources;
import util.gui.LabelIF;
import util.gui.PanelIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.gui.gridbag.Rendering;
import util.html.HtmlCode;

/**
 * The GUI for selecting and adding an estimator. Should be
 * created, given the DomainDefinition object, model storage and estimator storer
 *
 */
public class EstimatorAddition implements Gui, Serializable, StorageListener{

	
	/** The grid */
	@GuardedBy("this")
	private GridBag grid;
	
	/**
	 * Both maps are LinkedHashMaps wrapped unmodifiable, so their keys keep insertion order:
	 * methods lists combo box entries from HT to Pseudo-EBLUP, and models gives the radio buttons
	 * in order Regression, Mixed with their key codes.
	 */
	@Immutable
	private final Map<String, Integer> methods, models;
		
	/**
	 * These references stay empty until gui() has built the panel, so the listener may only run
	 * after gui() has been called; changed() skips its refresh until then.
	 */
	private final AtomicReference<RadioButtonGroup<String>> baseModel;
		
	/**
	 * Combo box over the keys of methods; its selected item is the first part of every
	 * SelectionKey the listener builds.
	 */
	private final AtomicReference<ComboBoxIF> baseMethod;
	
	/**
	 * Its state is used twice: as the weights flag in SelectionKey and as the third argument to
	 * modelStorage.show.
	 */
	private final AtomicReference<CheckBoxIF> useWeightsInFitting;
	
	/**
	 * Method string the listener last found in selectionMap, read by OkAction; it stays null until
	 * the listener first runs, and Map.get also leaves null for a key with no entry.
	 */
	private final AtomicReference<String> selection;
	
	/**
	 * One instance serves the radio group and check box (action events) and the combo box (item
	 * events), so every control change runs the same refresh.
	 */
	private final Listener radioListener;
	
	public static final Color HEADER_COLOR = GuiResources.color().mix(Color.green.darker(), Color.gray);
	
	private final ModelStorage modelStorage;
	private final DomainDefinition domains;
	private final EstimatorStorer estimatorStorage;
	
	/** Maps the selected method, model and weight options to method strings */
	private final Map<SelectionKey, String> selectionMap;
	
	/**
	 * Display names for the combo box and radio group; these same strings are the first two parts
	 * of each SelectionKey, so changing one here changes which selectionMap entries can match.
	 */
	private static final String HT = "HT";
	private static final String HAJEK = "Hajek";
	private static final String GREG = "GREG";
	private static final String SYN = "SYN";
	private static final String EBLUP = "EBLUP(Y)";
	private static final String EBLUPmu = new HtmlCode().text("EBLUP(").mu().text(")").toString();
	private static final String MODCAL = "Model Calibration";
	private static final String PSEUDO_EBLUP = "Pseudo-EBLUP";
	private static final String REGRESSION = "Linear Regression Model";
	private static final String MIXED = "Linear Mixed Model";
	/**
	 * Joined with a constructorMethod value to form a class name, for example
	 * talratia.estimation.GREG.
	 */
	private static final String PACKAGE = "talratia.estimation";
	
	/**
	 * Maps each method string from selectionMap to the simple name of an estimator class in
	 * PACKAGE; several variants share one class, e.g. all eight GREG strings map to GREG and both
	 * PseudoEBLUP strings map to PseudoEBLUP.
	 */
	@Immutable
	private static final Map<String, String> constructorMethod;
	
	public static final long serialVersionUID = 190308L;
	
	/**
	 * Method strings held as selectionMap values and translated by constructorMethod;
	 * METHOD_INVALID marks combinations that OkAction refuses.
	 */
	private static final String METHOD_HT = "HT";
	private static final String METHOD_HAJEK = "Hajek";
	private static final String METHOD_GREG_OLS = "GREG-OLS";
	private static final String METHOD_GREG = "GREG";
	private static final String METHOD_MGREG = "MGREG";
	private static final String METHOD_MGREGW = "MGREGW";
	private static final String METHOD_GREG_OLSN = "GREG-OLS(Hajek)";
	private static final String METHOD_GREGN = "GREG(Hajek)";
	private static final String METHOD_MGREGN = "MGREG(Hajek)";
	private static final String METHOD_MGREGWN = "MGREGW(Hajek)";
	private static final String METHOD_SYN = "SYN";
	private static final String METHOD_SYNW = "SYNW";
	private static final String METHOD_MODCAL = "ModelCal";
	private static final String METHOD_EBLUPmu = new HtmlCode().text("EBLUP(").mu().text(")").toString();
	private static final String METHOD_EBLUPmuW = new HtmlCode().text("EBLUP(").mu().text(")").toString();
	private static final String METHOD_EBLUP = "EBLUP";
	private static final String METHOD_EBLUPY = "EBLUP(Y)";
	private static final String METHOD_EBLUPYW = "EBLUPW(Y)";
	private static final String METHOD_PSEUDOEBLUP = "PseudoEBLUP";
	private static final String METHOD_PSEUDOEBLUPW = "PseudoEBLUPW";
	private static final String METHOD_INVALID = "Invalid combination";
	
	static {
		Map<String, String> map = new LinkedHashMap<String, String>();
		
		map.put(METHOD_HT, HT);
		map.put(METHOD_HAJEK, HAJEK);
		
		map.put(METHOD_GREG_OLS, GREG);
		map.put(METHOD_GREG, GREG);
		map.put(METHOD_MGREG, GREG);
		map.put(METHOD_MGREGW, GREG);
		map.put(METHOD_GREG_OLSN, GREG);
		map.put(METHOD_GREGN, GREG);
		map.put(METHOD_MGREGN, GREG);
		map.put(METHOD_MGREGWN, GREG);
		
		map.put(METHOD_SYN, SYN);
		map.put(METHOD_SYNW, SYN);
		map.put(METHOD_EBLUPmu, SYN);
		map.put(METHOD_EBLUPmuW, SYN);
		
		map.put(METHOD_EBLUPY, METHOD_EBLUP);
		map.put(METHOD_EBLUPYW, METHOD_EBLUP);
		
		map.put(METHOD_PSEUDOEBLUP, METHOD_PSEUDOEBLUP);
		map.put(METHOD_PSEUDOEBLUPW, METHOD_PSEUDOEBLUP);
		
		constructorMethod = Collections.unmodifiableMap(map);
		
		/** Check that estimators are inside the correct package */
		for(String method : constructorMethod.values()){
			// Each class is loaded once while this class initializes; a missing one logs and
			// throws DontContinueException out of the static initializer, so EstimatorAddition
			// cannot be used at all instead of failing later on Add.
			try {
				Class.forName(PACKAGE+"."+method);
			}
			catch (ClassNotFoundException ex) {
				ErrorLogger.log("Invalid method");
				throw new DontContinueException();
			}
		}
	}
	
	public EstimatorAddition(DomainDefinition domains, ModelStorage modelStorage, EstimatorStorer estimatorStorage){			
		// Registers for model storage changes at once; the component references below start empty,
		// which is why changed() checks them before use.
		this.modelStorage = modelStorage;
		this.modelStorage.listeners().add(this);
		this.estimatorStorage = estimatorStorage;
		this.domains = domains;
		
		/** Initialize method-maps */
		
		Map<String, Integer> map = new LinkedHashMap<String, Integer>();
		
		// Insertion order here is the order of entries in the combo box.
		map.put(HT, KeyEvent.VK_H);
		map.put(HAJEK, KeyEvent.VK_A);
		map.put(GREG, KeyEvent.VK_G);
		map.put(SYN, KeyEvent.VK_S);
		map.put(EBLUP, KeyEvent.VK_E);
		map.put(EBLUPmu, KeyEvent.VK_B);
		map.put(PSEUDO_EBLUP, KeyEvent.VK_P);
		methods = Collections.unmodifiableMap(map);
		
		Map<String, Integer> mmap = new LinkedHashMap<String, Integer>();
		mmap.put(REGRESSION, KeyEvent.VK_R);
		mmap.put(MIXED, KeyEvent.VK_M);
		models = Collections.unmodifiableMap(mmap);
		
		/** Default selection Map */
		Map<SelectionKey, String> smap = new HashMap<SelectionKey, String>();
		
		// HT and Hajek ignore model and weights: all four combinations of each give the same
		// method.
		smap.put(new SelectionKey(HT, REGRESSION, false), HT);
		smap.put(new SelectionKey(HT, REGRESSION, true), HT);
		smap.put(new SelectionKey(HT, MIXED, false), HT);
		smap.put(new SelectionKey(HT, MIXED, true), HT);
		
		smap.put(new SelectionKey(HAJEK, REGRESSION, false), HAJEK);
		smap.put(new SelectionKey(HAJEK, REGRESSION, true), HAJEK);
		smap.put(new SelectionKey(HAJEK, MIXED, false), HAJEK);
		smap.put(new SelectionKey(HAJEK, MIXED, true), HAJEK);
		
		// GREG keys carry a fourth flag; when it is true the key maps to a (Hajek) variant, e.g.
		// (GREG, MIXED, true, true) gives MGREGW(Hajek) and (GREG, REGRESSION, false, false) gives
		// GREG-OLS.
		smap.put(new SelectionKey(GREG, REGRESSION, false, false), METHOD_GREG_OLS);
		smap.put(new SelectionKey(GREG, REGRESSION, true, false), METHOD_GREG);
		smap.put(new SelectionKey(GREG, MIXED, false, false), METHOD_MGREG);
		smap.put(new SelectionKey(GREG, MIXED, true, false), METHOD_MGREGW);
		
		smap.put(new SelectionKey(GREG, REGRESSION, false, true), METHOD_GREG_OLSN);
		smap.put(new SelectionKey(GREG, REGRESSION, true, true), METHOD_GREGN);
		smap.put(new SelectionKey(GREG, MIXED, false, true), METHOD_MGREGN);
		smap.put(new SelectionKey(GREG, MIXED, true, true), METHOD_MGREGWN);
		
		// With a regression model the weights flag picks SYN or SYNW; with a mixed model the
		// values are the EBLUP display strings, which constructorMethod also maps to the SYN
		// class.
		smap.put(new SelectionKey(SYN, REGRESSION, false), METHOD_SYN);
		smap.put(new SelectionKey(SYN, REGRESSION, true), METHOD_SYNW);
		smap.put(new SelectionKey(SYN, MIXED, false), METHOD_EBLUPmu);
		smap.put(new SelectionKey(SYN, MIXED, true), METHOD_EBLUPmuW);
		
		// EBLUP, EBLUPmu and Pseudo-EBLUP give METHOD_INVALID with a regression model. Example:
		// EBLUP(Y), Linear Mixed Model, weights checked gives EBLUPW(Y), which constructorMethod
		// maps to EBLUP, i.e. class talratia.estimation.EBLUP.
		smap.put(new SelectionKey(EBLUP, REGRESSION, false), METHOD_INVALID);
		smap.put(new SelectionKey(EBLUP, REGRESSION, true), METHOD_INVALID);
		smap.put(new SelectionKey(EBLUP, MIXED, false), METHOD_EBLUPY);
		smap.put(new SelectionKey(EBLUP, MIXED, true), METHOD_EBLUPYW);
		
		smap.put(new SelectionKey(EBLUPmu, REGRESSION, false), METHOD_INVALID);
		smap.put(new SelectionKey(EBLUPmu, REGRESSION, true), METHOD_INVALID);
		smap.put(new SelectionKey(EBLUPmu, MIXED, false), METHOD_SYN);
		smap.put(new SelectionKey(EBLUPmu, MIXED, true), METHOD_SYNW);
		
		smap.put(new SelectionKey(PSEUDO_EBLUP, REGRESSION, false), METHOD_INVALID);
		smap.put(new SelectionKey(PSEUDO_EBLUP, REGRESSION, true), METHOD_INVALID);
		smap.put(new SelectionKey(PSEUDO_EBLUP, MIXED, false), METHOD_PSEUDOEBLUP);
		smap.put(new SelectionKey(PSEUDO_EBLUP, MIXED, true), METHOD_PSEUDOEBLUPW);
		
		smap.put(new SelectionKey(MODCAL, REGRESSION, false), METHOD_MODCAL);
		smap.put(new SelectionKey(MODCAL, REGRESSION, true), METHOD_MODCAL);
		
		selectionMap = Collections.unmodifiableMap(smap);
				
		// Created before any control exists; GuiBuilder attaches it to each control.
		radioListener = new Listener();
		
		baseModel = new AtomicReference<RadioButtonGroup<String>>();
		baseMethod = new AtomicReference<ComboBoxIF>();
		useWeightsInFitting = new AtomicReference<CheckBoxIF>();
	
		selection = new AtomicReference<String>();
	}
	
	/**
	 * Builds the grid once under this object's lock; later calls return the same GridBag, so the
	 * controls and listeners are set up only once.
	 */
	@Override 
	public synchronized GridBag gui() {
		if (grid == null) {
			/** Model- and method selection panel */

			grid = new GridFactory(new GuiBuilder()).create();
		}
		return grid;
	}	
	
	private class GuiBuilder implements GridBuilder {
		@Override public void build(GridBag grid) {

			/** Model Selection / Header */
			final LabelIF headerModel = grid.create(LabelIF.class, "headerModel", "Select Model");
			headerModel.setFont(GuiResources.font().smallBoldTitle());
			headerModel.setForeground(HEADER_COLOR);
			// REGRESSION starts selected, and the header label is handed to the group together
			// with the buttons.
			EstimatorAddition.this.baseModel.set(new RadioButtonGroup<String>(EstimatorAddition.this.models.keySet(), 
					EstimatorAddition.this.models, REGRESSION, headerModel));		
		
			// Set after baseModel because the check box is placed inside the radio group's own
			// panel just below.
			EstimatorAddition.this.useWeightsInFitting.set(grid.create(CheckBoxIF.class, "useWeightsInFitting"));
			EstimatorAddition.this.useWeightsInFitting.get().setText("Weights used in Fitting");
			EstimatorAddition.this.useWeightsInFitting.get().addActionListener(EstimatorAddition.this.radioListener);

			EstimatorAddition.this.baseModel.get().gui().add(EstimatorAddition.this.useWeightsInFitting.get(), 
					"useWeightsInFitting", new Rendering(0, 4).west());

			final PanelIF modelButtonPanel = grid.create(PanelIF.class);		
			EstimatorAddition.this.baseModel.get().addActionListener(EstimatorAddition.this.radioListener);

			EstimatorAddition.this.baseModel.get().gui().pack();
			modelButtonPanel.add(EstimatorAddition.this.baseModel.get().gui().container());

			grid.add(modelButtonPanel, "modelButtonPanel", new Rendering(0, 1).setSize(1,2).west());

			// Model list goes in column 1, row 0; row is taken from lastRow afterwards, so the
			// estimator header and combo box sit below everything added so far.
			grid.add(EstimatorAddition.this.modelStorage.gui(), 1, 0);
			int row = grid.lastRow()+1;

			/** Estimation method selection */
			final LabelIF headerEstimator = grid.create(LabelIF.class, "headerEstimator", "Select Estimator");
			headerEstimator.setFont(GuiResources.font().smallBoldTitle());
			headerEstimator.setForeground(HEADER_COLOR);
			final ComboBoxModelIF<String> boxModel = new ComboBoxModelImpl<String>(EstimatorAddition.this.methods.keySet());
			// GREG starts selected, so the first lookup uses a GREG key.
			boxModel.setSelectedItem(GREG);
			EstimatorAddition.this.baseMethod.set(grid.create(boxModel));
			EstimatorAddition.this.baseMethod.get().addItemListener(EstimatorAddition.this.radioListener);
			
			grid.add(headerEstimator, "headerEstimator", new Rendering(0, row+1).setAnchor("SOUTH"));
			grid.add(EstimatorAddition.this.baseMethod.get(), "methods", new Rendering(0, row+2).setAnchor("WEST").fillBoth());

			/** Button */
			final ButtonAction ok = new ButtonAction("Add", 
					"Add the defined estimator to the list", Task.create(new OkAction()));
			// The Add button runs OkAction through Task.create.
			final ButtonIF okButton = grid.create(ButtonIF.class, ok);
			okButton.setForeground(HEADER_COLOR);
			grid.add(okButton, "ok", new Rendering(0, grid.lastRow()+1));
			
			/** Estimators Field */
			grid.addListHeader("Estimators", new Rendering(1, row).southwest());
			// The cast requires the EstimatorStorer given to the constructor to implement Gui too;
			// otherwise building the panel throws ClassCastException.
			final GridBag listGui = ((Gui) EstimatorAddition.this.estimatorStorage).gui();
			grid.add(listGui, 1, row+1);
			
			// Runs the listener once with a null event so selection and the model list match the
			// defaults (Linear Regression Model, GREG, weights off) before any user action; it
			// must stay last, since it reads all three component references.
			EstimatorAddition.this.radioListener.execute(null);
		}
	}
	
	/** Returns the class of the model corresponding to the given string (in the gui) */
	private Class<? extends ModelProxyIF> model(String selected) {		
		// Any string other than MIXED, REGRESSION included, yields RegressionProxyIF; the argument
		// must not be null.
		return selected.equals(MIXED) ? MixedModelProxyIF.class : RegressionProxyIF.class;		
	}	
	
	private class Listener extends ButtonListener implements ItemListener {
		/**
		 * The event is ignored, so every source is handled alike: the key comes only from the
		 * current state of the three controls.
		 */
		public @ToInvokeLater void execute(ActionEvent e) {	
			SelectionKey key = new SelectionKey((String) EstimatorAddition.this.baseMethod.get().getSelectedItem(),
					EstimatorAddition.this.baseModel.get().selected(),
					EstimatorAddition.this.useWeightsInFitting.get().isSelected()
			);

			/** Show the models of the selected type if a model type is selected */
			if(EstimatorAddition.this.baseModel.get().selected() != null) {
				EstimatorAddition.this.modelStorage.show(EstimatorAddition.this.domains, 
						EstimatorAddition.this.model(EstimatorAddition.this.baseModel.get().selected()), 
						EstimatorAddition.this.useWeightsInFitting.get().isSelected());
			}

			/** Update string */
			EstimatorAddition.this.selection.set(selectionMap.get(key));
		}

		/**
		 * Combo box changes arrive here and take the same path as button clicks.
		 */
		public void itemStateChanged(ItemEvent e) {
			this.execute(null);
		}
	}
	
	/** When the 'ok'-button is pressed, the new estimator is added */
	private class OkAction implements Command {
		public @ToInvokeLater void execute() {
			// The string is read once here, but the model proxy is fetched again inside the
			// background task, so the estimator gets whatever proxy modelStorage returns when the
			// task runs.
			final String selected = EstimatorAddition.this.selection.get();

			/** If model has been chosen */
			if(EstimatorAddition.this.modelStorage.proxy() != null) {
				// Example: EBLUP(Y) with Linear Regression Model maps to METHOD_INVALID and only
				// logs a warning.
				if(METHOD_INVALID.equals(selected))
					ErrorLogger.get().log(Level.WARNING, "Method cannot be used with given model");
				else Background.submit (new Runnable() { public void run() {
					// constructorMethod turns the variant string into its class name, e.g. MGREGW
					// becomes GREG.
					EstimatorAddition.this.estimatorStorage.add(
							constructorMethod.get(selected), 
							EstimatorAddition.this.modelStorage.proxy()
					);
				}});
			}
			else ErrorLogger.get().log(Level.WARNING, "Please, select first a model from the list above");
		}
	}
	
	/** Whenever a new model is added, modelSelection field is updated */
	@Override public void changed() {
		// Repeats the listener's model list refresh for the current type and weights flag, but
		// leaves selection unchanged.
		new SmallGuiTask() { public void run() {
			final RadioButtonGroup<String> group = EstimatorAddition.this.baseModel.get();
			final CheckBoxIF weights = EstimatorAddition.this.useWeightsInFitting.get();
			if (group == null || weights == null) return;
			EstimatorAddition.this.modelStorage.show(domains, 
					model(group.selected()),
					weights.isSelected());
		}};
	}

}
