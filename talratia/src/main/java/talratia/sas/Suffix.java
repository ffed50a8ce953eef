/*
 * Holds named groups of file name endings and uses them to filter files and to strip endings from
 * names. Each static accessor builds a fresh Suffix from a built-in default whose values can be
 * replaced by a string stored in user preferences, and stores the default there on first use. A
 * Swing dialog lets the user type new values; OK parses them, swaps the list contents and writes
 * them back under the same preference key, so later accessors pick them up. Values are
 * blank-separated and each is kept with a leading dot.
 */
package talratia.sas;

import components.buttons.ButtonAction;

import java.awt.Insets;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.Preferences;

import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

import util.command.Command;
import util.concurrent.SmallGuiTask;
import util.concurrent.ThreadConfined;
import util.concurrent.ToInvokeAtOnce;
import util.concurrent.ToInvokeLater;
import util.contract.PostCondition;
import util.contract.PreCondition;
import util.gui.ButtonIF;
import util.gui.ComponentFactoryProxy;
import util.gui.DialogIF;
import util.gui.DialogModel;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.LabelIF;
import util.gui.TextFieldIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.gui.gridbag.Rendering;
import util.patterns.HolderProxy;
import util.strings.ListSentence;

/**
 * Purpose: to manage various file suffixes
 */
public class Suffix extends FileFilter implements SuffixIF, Serializable {
	/**
	 * Never empty after construction, since getValues rejects input with no tokens; copy-on-write
	 * lets filtering iterate while OK replaces the contents.
	 */
	private final CopyOnWriteArrayList<String> values;
	private final String id;
	private final String description;
	/**
	 * Set by showDialog and hidden by both button actions, which therefore rely on showDialog
	 * having run first.
	 */
	private DialogIF dialog;
	
	public static final String JOB         =    "Batch";
	public static final String DATA        =    "Dataset";
	public static final String OUT         =    "Output";
	public static final String LOG         =    "Log";
	public static final String TEXT        =    "Text";
	public static final String TALRATIA_DATA =    "TalratiaData";
	/**
	 * Prepended to the id to form the preference key, e.g. SuffixBatch for JOB.
	 */
	public static final String KEY_PREFIX  =    "Suffix";
	
	private DialogPanel dialogPanel;
	private static final Map<String, Suffix> defaults = new HashMap<String, Suffix>();
	static {
		defaults.put(JOB, new Suffix(JOB, ".sas", "SAS batch job file"));
		// Several endings share one string; the run of blanks is harmless because Scanner splits
		// on any whitespace.
		defaults.put(DATA, new Suffix(DATA, ".sd2   .sas7bdat", "SAS data file"));
		defaults.put(OUT, new Suffix(OUT, ".lst", "SAS output file"));
		defaults.put(LOG, new Suffix(LOG, ".log", "SAS log file"));
		defaults.put(TEXT, new Suffix(TEXT, ".txt", "Text file"));
		defaults.put(TALRATIA_DATA, new Suffix(TALRATIA_DATA, ".dom", "Talratia data file"));
	}
	
	public static final long serialVersionUID = 190308L;

	/**
	 * Constructor
	 */
	public Suffix(String id, String valueArg, String descriptionArg) {
		this.id = id;
		// A null argument fails here; an all-blank one passes this check but fails in getValues.
		PreCondition.notNull(valueArg);
		values = new CopyOnWriteArrayList<String>();
		values.addAll(getValues(valueArg));
		description = descriptionArg;
	}
	/**
	 * Keeps id and description and takes only new values, so a stored preference string overrides
	 * just the endings.
	 */
	protected Suffix create(String valueArg) {
		return new Suffix(id, valueArg, description);
	}
	protected String id() {
		return id;
	}
	/**
	 * Suffix extracted from an argument string
	 */
	private List<String> getValues(String arg)                {
		List<String> list = new ArrayList<String>();
		// Splits on whitespace, e.g. "sas .lst" gives [.sas, .lst] once checkDot has run on each
		// token.
		Scanner scanner = new Scanner(arg);
		while(scanner.hasNext()) {
			list.add(checkDot(scanner.next()));
		}
		// Fails the check when no token was found, such as for an empty or all-blank argument.
		PostCondition.checkR(list.isEmpty() != true, "no values");
		return list;
	}
	/**
	 * Checks for leading dot
	 */
	private String checkDot(String val) {
		String retValue = val;
		// Only a missing dot is added: "lst" becomes ".lst", while ".lst" is kept as is.
		if(!val.startsWith(".")) {
			StringBuilder str = new StringBuilder(val);
			str.insert(0, ".");
			retValue = str.toString();
		}
		return retValue;
	}
	/**
	 * @return an instance of this class
	 */
	private static Suffix get(String id) {
		Preferences prefs = Preferences.userNodeForPackage(Suffix.class);
		// id must be one of the keys placed in defaults by the static block.
		Suffix defaultSuffix = defaults.get(id);
		// Example: with nothing stored under SuffixLog this gives ".log"; with "log txt" stored it
		// gives that string, parsed into [.log, .txt].
		String value = prefs.get(defaultSuffix.registryKey(), defaultSuffix.value());
		Suffix suffix = defaultSuffix.create(value);
		// Writes only when nothing is stored, so values a user saved are not overwritten here.
		if(prefs.get(suffix.registryKey(), null) == null) {
			prefs.put(suffix.registryKey(), suffix.value());
		}
		return suffix;
	}
	/**
	 * @return registry key
	 */
	private String registryKey() {
		return KEY_PREFIX + id;
	}
	/**
	 * @return suffix value      String
	 */
	private String value() {
		// The result is what gets stored in preferences and later parsed by getValues, so its
		// separator has to be whitespace.
		return new ListSentence<String>(values()).comma(" ").toString();
	}
	/**
	 * @return job suffix
	 */
	public static Suffix job() {
		// Each call reads preferences again and returns a new instance, so values saved from the
		// dialog appear on the next call.
		return get(JOB);
	}
	/**
	 * @return data suffix
	 */
	public static Suffix data() {
		return get(DATA);
	}
	/**
	 * @return talratia suffix
	 */
	public static Suffix talratiaData() {
		return get(TALRATIA_DATA);
	}
	/**
	 * @return log suffix
	 */
	public static Suffix log() {
		return get(LOG);
	}
	/**
	 * @return output suffix
	 */
	public static Suffix output() {
		return get(OUT);
	}
	/**
	 * @return text suffix
	 */
	public static Suffix text() {
		return get(TEXT);
	}
	public String getDescription() {
		return description;
	}
	public List<String> values() {
		return values;
	}
	public boolean accept(File file)         {
		boolean found = false;
		if(file.isDirectory()) {
			found = true;
		} else {
			// Every value is tested with no early exit; a name ending in any one of them is
			// accepted, case-sensitively.
			for(String value : values) {
				found |= file.getName().endsWith(value);
			}
		}
		return found;
	}
	public String shortName(File file) {
		String name = file.getName();
		if(file.getParent() != null) {
			// Backslashes become slashes so a Windows parent path can be compared with the name.
			String path = file.getParent().replace('\\','/');
			// A leading parent path with forward slashes is removed from the name as plain text.
			if(name.startsWith(path + "/")) {
				name = name.substring(path.length() + 1);
			}
		}
		String shortName = name;
		// Only the first matching ending in list order is removed, e.g. data.sas7bdat with [.sd2,
		// .sas7bdat] gives data; a name matching none is returned whole.
		for(String suff : values()) {
			if(name.endsWith(suff)) {
				shortName = name.substring(0, name.length() - suff.length());
				break;
			}
		}
		return shortName;
	}
	/* Dialog to manage the file suffix values
	 *
	 */
	public DialogIF showDialog() {
		// The holder passes the dialog built inside the GUI task back to the caller.
		final HolderProxy<DialogIF> proxy = new HolderProxy<DialogIF>(null);
		new SmallGuiTask() {
			public void run() { 
				String dialogTitle = "Talratia - Suffix of " + Suffix.this.getDescription();
				// A new panel each call; dialogPanel() returns the latest one and is null before
				// the first showDialog.
				dialogPanel = new DialogPanel();
				DialogModel model = new DialogModel(null, dialogTitle, dialogPanel.gui()); 
				dialog =  ComponentFactoryProxy.getFactory().create(model);
				dialog.setVisible(true);
				proxy.set(dialog);
			}
		};
		return proxy.get();
	}
	public Gui dialogPanel() {
		return dialogPanel;
	}
	/**
	 * DialogPanel purpose:  Gui for a EDT dialog to manage file suffixes
	 *
	 */
	private class DialogPanel implements Gui, Serializable {
		/**
		 * Read by OkAction to get the user's entry; the annotation confines it to the event
		 * dispatch thread.
		 */
		@ThreadConfined("EDT") private TextFieldIF newValue;
		private GridBag grid;
		public static final long serialVersionUID = 190308L;
		/**
		 * Builds the grid once and reuses it; synchronized so two callers cannot build it twice.
		 */
		public synchronized GridBag gui()  {
			if(grid == null) {
				grid = new GridFactory(new GuiBuilder()).create();
			}
			return grid;
		}
		/*
		 * Dialog for the Suffix class
		 */
		private class GuiBuilder implements GridBuilder {
			public void build(GridBag grid) {

				LabelIF description = grid.createLabel("");  
				grid.add(description, new Rendering(3, 1).setAnchor("CENTER"));
				LabelIF currentLabel = grid.createLabel("Current Value: ");  
				grid.add(currentLabel, new Rendering(0, 1).setSize(2, 1).east().setInsets(new Insets(6,0,6,6)));
				// Shows the values as they were when this panel's grid was built; it is not
				// refreshed after OK.
				LabelIF current = grid.createLabel(value());  
				grid.add(current, new Rendering(2, 1).west());
				LabelIF newLabel = grid.createLabel("New Value(s): ");  
				grid.add(newLabel, new Rendering(0, 2).setSize(2, 1).east().setInsets(new Insets(6,0,6,6)));
				newValue = grid.create(TextFieldIF.class, "newValue");  
				grid.add(newValue, new Rendering(2, 2).west());
				ButtonIF ok = grid.create(new ButtonAction("OK", "Accept the choices", new OkAction()));
				grid.add(ok, new Rendering(1, 3).east());

				current.setToolTipText("Current suffix value(s)");
				currentLabel.setHorizontalAlignment(SwingConstants.RIGHT);
				current.setHorizontalAlignment(SwingConstants.LEFT);
				newLabel.setHorizontalAlignment(SwingConstants.RIGHT);
				newValue.setHorizontalAlignment(SwingConstants.LEFT);
				newValue.setEphemeral("  <New value(s)>  ");
				newValue.setToolTipText("Write new value or values separated by blanks");
				ok.setToolTipText("Push to accept new suffix values");

				ButtonIF cancel = grid.create(new ButtonAction("Cancel", "Continue using the current value", new CancelAction()));
				grid.add(cancel, new Rendering(2, 3).west());
			}
		}
		/**
		 * OkAction purpose:  OK button action
		 */
		private class OkAction implements Command {
			@ToInvokeLater
			public void execute() {
				String value = newValue.getText();
				// An empty field leaves values and preferences unchanged and only closes the
				// dialog.
				if(value != null && value.length() > 0) {
					// An entry of only blanks makes getValues throw before the values are cleared.
					List<String> newValues = getValues(value);
					// The entry is parsed before the clear, so an entry that fails parsing leaves
					// the old values in place.
					values.clear();
					values.addAll(newValues);
					Preferences prefs = Preferences.userNodeForPackage(Suffix.class);
					// Stored in normalised form with dots added, so the next static accessor
					// returns the same values.
					prefs.put(registryKey(), value());
				}
				dialog.setVisible(false);
			}
		}
		/**
		 * CancelAction purpose:  Cancel button action
		 */
		private class CancelAction implements Command {
			@ToInvokeAtOnce
			public void execute() {
				// Closes the dialog without touching values or preferences.
				dialog.setVisible(false);
			}
		}
	}
}
