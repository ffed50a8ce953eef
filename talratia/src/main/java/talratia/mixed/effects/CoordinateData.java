/*
 * Role for choosing, from a combo box, the data set that holds region coordinates; any data set is
 * accepted and no requirements are stated. The null entry is a Prompt placeholder. Choosing it
 * only logs that it cannot be selected and empties the prompt, instead of passing it to the normal
 * update.
 */
package talratia.mixed.effects;

import talratia.data.AbstractDataset;
import talratia.data.Dataset;
import talratia.data.DatasetIF;
import talratia.exception.ErrorLogger;
import talratia.roles.RoleWithComboBox;

import java.awt.Color;

import util.lists.AliasedList;

public class CoordinateData extends RoleWithComboBox<DatasetIF> {

	public CoordinateData(AliasedList<DatasetIF> list) {
		super(list, DatasetIF.class);
	}

	@Override
	public String nameString() {
		return "Coordinate Data";
	}

	@Override
	public String tooltip() {
		return "Contains coordinates of regions";
	}

	public Color color() {
		return Dataset.color();
	}

	@Override
	public char mnemonic() {
		return 'D';
	}

	@Override
	public boolean accept(DatasetIF actor) {
		return true;
	}

	@Override
	public String requirements() {
		return "";
	}

	/**
	 * Each call returns a new Prompt instance.
	 */
	@Override
	public final DatasetIF nullActor() {
		return new Prompt();
	}
	
	@Override
	public void update(DatasetIF actor) {
	    // Only Prompt implements the private Selectable interface, so real data sets always go on
	    // to super.update.
	    if (actor instanceof Selectable) {
	        Selectable.class.cast(actor).selected();
	    } else {
	        super.update(actor);
	    }
	}

	private class Prompt extends AbstractDataset implements Selectable {

		public Prompt() {
			super("--- Select data set ---");
		}

		@Override
		public void selected() {
			ErrorLogger.get().info("This option cannot be selected");
			setEmpty();
		}

	}

	private static interface Selectable {
		public void selected();
	}

}
