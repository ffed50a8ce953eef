/*
 * Computes, for each domain of a classifier, the mean x and y coordinates found in a user-selected
 * coordinate data set, and builds the GUI for choosing that data, its coordinate variables and the
 * distance-scaling flag. Choosing both coordinate variables starts a background task that first
 * maps each data row to a domain, then averages each coordinate per domain and refills the shared
 * coordinate map under the object lock. A one-shot latch makes coordinates() block until the first
 * such task has finished.
 */
package talratia.mixed.effects;

import components.buttons.EditableBoolean;

import talratia.Main;
import talratia.classification.ClassVariable;
import talratia.classification.Classifier;
import talratia.data.DataPage;
import talratia.data.DatasetIF;
import talratia.data.Variables;
import talratia.data.VariablesInData;
import talratia.domain.DomainIF;
import talratia.domain.DomainList;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;
import talratia.mixed.correlations.Coordinates;
import talratia.roles.RoleIF;
import talratia.roles.RoleListener;
import talratia.transformations.Operations;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import matrix.BaseVec;

import util.command.Command;
import util.concurrent.Background;
import util.concurrent.GuardedBy;
import util.contract.PreCondition;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.html.HtmlCode;
import util.math.IncrementalMeans;
import util.tests.TargetState;

/**
 * Read-only variables that contain the coordinates for the domains.
 * It calculates the average coordinates for each domain found in the
 * data and stores them in a map.
 */
public class RegionalCoordinates implements Gui, CorrelationInformation, Serializable {

    private final CoordinateData data;

	@GuardedBy("this")
    private final Map<DomainIF,Coordinates> coordinates;
    
    private final Classifier domains;
    
    @GuardedBy("this")
    private DomainList coordinateDomains;
    
    private final XCoordinate xcoord;
    private final YCoordinate ycoord;
    private final VariablesInData coordinateVariables;
    private static final int ROWS = 10;
    
    @GuardedBy("this")
	private GridBag grid;

	public static final TargetState dialogOpen = new TargetState("Regional coordinates dialog open");

	private final Operations operations;

	private final EditableBoolean scale;

	/**
	 * Count of one: the first finished CoordinateTask releases it, and later count-downs change
	 * nothing, so readers wait only for the first result.
	 */
	private final transient CountDownLatch coordinatesReady;

	private final CorrelationSelection selection;
	
    public static final long serialVersionUID = 190308L;

	/**
	 * @param domains The classifier that defines the sub-regions (e.g.,  farms).
	 */
	public RegionalCoordinates(CorrelationSelection selection, Classifier domains) {
		PreCondition.notNull("arg", selection, domains);
	    this.domains = domains;
	    this.selection = selection;
	    this.data = new CoordinateData(Main.book().page(DataPage.class).dataSetList());
	    this.data.setEmpty();
	    this.data.listeners().add(new DataListener());
		this.coordinatesReady = new CountDownLatch(1);
		this.coordinates = new HashMap<DomainIF, Coordinates>();
	    RoleListener<BaseVec> coordinateListener = new CoordinateListener();
	    this.coordinateVariables = new VariablesInData(ROWS, data);
	    operations = coordinateVariables.operations(coordinateVariables);
	    scale = new EditableBoolean("Scale distances", true, "Divide each distance by original mean distance");
	    this.xcoord = new XCoordinate(data, coordinateVariables.list());
	    this.ycoord = new YCoordinate(data, coordinateVariables.list());
	    // Both coordinates share one listener, so a task starts whichever coordinate is chosen
	    // last.
	    xcoord.listeners().add(coordinateListener);
	    ycoord.listeners().add(coordinateListener);
	    xcoord.setEmpty();
	    ycoord.setEmpty();
	}
	
	private class DefineDomains implements Command, Serializable {
	    public static final long serialVersionUID = 190308L;

		@Override
		public void execute() {
			DatasetIF selected = data.actor();
			try {
				// Domains are rebuilt from the currently selected data set, so coordinateDomains
				// follows that data's row order.
				Classifier classifier = domains.forDataCompleted(selected);
				synchronized(RegionalCoordinates.this) {
					coordinateDomains = new DomainList(new ClassVariable(classifier, selected));
				}
			} catch (RuntimeException exr) {
				throw exr;
			} catch (final Exception ex) {
				ErrorLogger.log("Domains not defined in coordinate data.  Try renaming a variable");
				throw new DontContinueException();
			}
		}
	}
	
	public Variables variables() {
		return coordinateVariables;
	}
	
    @Override
    public synchronized GridBag gui() {
    	if (grid == null) {
    		grid = new GridFactory(new GuiBuilder()).create();
    	}
    	
    	return grid;
    }
    
    private class GuiBuilder implements GridBuilder {
        
    	@Override
    	public void build(GridBag grid) {
    		GridBag dataChooser = data.gui();
    		
    		grid.add(dataChooser);
    	    
    	    grid.add(coordinateVariables.gui());
    	    // The operations panel goes in the first column right of the variable list, starting
    	    // at row 3.
    	    int col = coordinateVariables.gui().lastCol() + 1;
    		grid.add(operations.gui(), col, 3);
    		operations.gui().setEnabled(true);
    		int operationHeight = operations.gui().lastRow();
    	    // The coordinate pickers and the scale flag stack below the operations panel; for
    	    // example, if its last row is 2, nextRow is 3 + 2 + 1 = 6, giving x at row 6, y at 7
    	    // and the scale flag at 8.
    	    int nextRow = 3 + operationHeight + 1;
        
    	    grid.add(xcoord.gui(), col, nextRow);
    		grid.add(ycoord.gui(), col, nextRow+1);
    		grid.add(scale.gui(), col, nextRow+2);
			
			// Runs only when the grid is first built, since gui() builds it once and caches it.
			selection.commands().execute(dialogOpen, RegionalCoordinates.this);
    	}
    }

	private Map<DomainIF, Double> coordinateAverages(BaseVec coordVar) {
		IncrementalMeans<DomainIF> average = new IncrementalMeans<DomainIF>();
		synchronized(this) {
			int k = 0;
			// Before DefineDomains has run, coordinateDomains is null and the result is an empty
			// map.
			if (coordinateDomains != null) {
				for (Number coord : (Iterable<Number>) coordVar) {
					// The k-th coordinate value is assigned to the k-th domain, so the vector must
					// be aligned row for row with the data used by DefineDomains; a domain with x
					// values 2 and 4 averages to 3.
					DomainIF domain = coordinateDomains.get(k++);
					average.add(domain, coord);
				}
			}
		}
		return average;
	}
	
	public boolean available() {
		// True once both coordinate variables have been chosen.
		return !xcoord.isEmpty() && !ycoord.isEmpty();
	}

	/**
	 * Returns the mean regional coordinates.
	 */
	public Map<DomainIF, Coordinates> coordinates() {
		try {
			// Blocks until the first task is done; if interrupted, the interrupt flag is restored
			// and the map is returned as it stands, possibly still empty.
			coordinatesReady.await();
		} catch (final InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
		synchronized (this) {
			// A read-only view of the live map, so a later task's refill shows through it.
			return Collections.unmodifiableMap(coordinates);
		}
	}
	
	/**
	 * Reads a new set of coordinates in the background (possibly slow) once both coordinates are selected.
	 */
	private class CoordinateListener implements RoleListener<BaseVec> {

		@Override
		public void newActor(RoleIF<BaseVec> role) {
			// Choosing just one coordinate starts nothing; each new choice after both are set
			// starts a fresh task.
			if (!xcoord.isEmpty() && !ycoord.isEmpty())
				Background.submit("CoordinateTask", new CoordinateTask());
		}
	};
	
	/**
	 * Gather the coordinates into a map. 
	 */
	private class CoordinateTask implements Callable<Map<DomainIF,Coordinates>> {

		@Override
		public Map<DomainIF, Coordinates> call() {
			// Domains must be defined before averaging, or both averages come back empty.
			new DefineDomains().execute();
			Map<DomainIF, Double> xAverage = coordinateAverages(xcoord.actor());
			Map<DomainIF, Double> yAverage = coordinateAverages(ycoord.actor());
			synchronized(RegionalCoordinates.this) {
				try {
					// Cleared first so domains missing from newly selected data do not keep old
					// means.
					coordinates.clear();
					for (DomainIF domain : xAverage.keySet()) {
						double xmean = xAverage.get(domain);
						double ymean = yAverage.get(domain);
						coordinates.put(domain, new Coordinates(xmean, ymean));
					}
				} finally {
					// In a finally block so waiting readers are released even if filling the map
					// fails.
					coordinatesReady.countDown();
				}
			}
			return Collections.unmodifiableMap(coordinates);
		}
		
	}
	
	private class DataListener implements RoleListener<DatasetIF> {

		@Override
		public void newActor(RoleIF<DatasetIF> role) {
			boolean valid = true;
			for (String var : domains.variableNames()) {
				// The &= checks every classifier variable instead of stopping at the first missing
				// one; a missing variable is only logged and the selected data is kept.
				valid &= role.actor().contains(var);
			}
			if (!valid) {
				ErrorLogger.get().info("Domains " + domains.nameString() + " not defined in coordinate data.  Try renaming a variable.");
			}
		}
	}

	public HtmlCode description() {
		HtmlCode code = new HtmlCode();
		code.text("coordinates ");
		code.text("(");
		code.text(xcoord.actor().nameString());
		code.text(",");
		code.text(ycoord.actor().nameString());
		code.text(")");
		return code;
	}
	
	public XCoordinate xcoord() {
		return xcoord;
	}

	public YCoordinate ycoord() {
		return ycoord;
	}

	public DatasetIF data() {
		return this.data.actor();
	}

	public boolean scale() {
		return this.scale.value();
	}
}
