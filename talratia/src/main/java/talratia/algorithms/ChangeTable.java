/*
 * Shows a change as a titled table with one row per non-ignored element: its name, previous and
 * current values, and relative change in percent. The private constructor wraps the column model
 * in a FormattedTableModel for display and keeps the raw model, so columns can be added after
 * construction and update() can notify its listeners.
 */
package talratia.algorithms;

import components.tables.ColumnCollectionTableModel;

import talratia.output.DoubleColumn;
import talratia.output.FormattedTableModel;
import talratia.output.ScaledDoubleColumn;
import talratia.output.StringColumn;
import talratia.output.TableContainer;
import talratia.output.TableTitle;
import talratia.output.TitleSource;

import java.util.ArrayList;
import java.util.List;

import util.gui.gridbag.GridBag;
import util.html.HtmlCode;

/**
 * This table summarizes the parameter changes.
 */
public class ChangeTable extends TableContainer implements TitleSource {
	//-------------------------------------------------------------------------
	private static final String NAME = "Parameter";
	private static final String OLD = "Previous";
	private static final String NEW = "Current";
	private static final String CHANGE = "Change (%)";
	private final static double HEIGHT_FACTOR = 1.3;

	//-------------------------------------------------------------------------
	
	private final ColumnCollectionTableModel model;

	//-------------------------------------------------------------------------
	
	public ChangeTable(EstimationAlgorithm algorithm) {
		this(algorithm.change());
	}
	
	private ChangeTable(ColumnCollectionTableModel model) {
		super(new FormattedTableModel(model)); 
		this.model = model;
	}
	
	public ChangeTable(Changeable change) {
		this(new ColumnCollectionTableModel());
		List<Changeable> changes = new ArrayList<Changeable>();
		// A ChangeScalar has dim 1 and returns itself from elem, so it gives at most one row.
		for(int k = 0; k < change.dim(); k++) {
			if(!change.elem(k).isIgnored()) {
				changes.add(change.elem(k));
			}
		}
		addWithDefaults(new TableTitle(this));
		// When every element is ignored or the change is empty, no columns are added and only the
		// title remains.
		if(!changes.isEmpty()) {
			model.add(new StringColumn("Parameter", "nameString", changes));
			model.add(new DoubleColumn("Previous", "old", changes));
			model.add(new DoubleColumn("Current", "current", changes));
			// Relative change scaled by 100: old 2 and current 2.5 give about 0.25, shown as 25.
			model.add(new ScaledDoubleColumn("Change (%)", "relative", changes, 100.));
		}
	}

	//-------------------------------------------------------------------------

	public HtmlCode description() {
		return new HtmlCode().text("");
	}
		
	//-------------------------------------------------------------------------

	public HtmlCode title() {
		return new HtmlCode().text("Changes of Parameters");
	}

	//-------------------------------------------------------------------------

	public void update() {
		// The row list was fixed in the constructor, so this refreshes shown values but adds no
		// rows for elements added later.
		model.notifyListeners();
	}
	
	public GridBag gui() {
		GridBag grid = super.gui();
		increaseRowHeight(HEIGHT_FACTOR);
		return grid;
	}
}
