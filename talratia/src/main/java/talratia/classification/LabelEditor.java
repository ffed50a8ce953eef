package talratia.classification;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * Editor of the class labels in the class table: the label is edited as text in a text field.
 * The owner keeps it so that an edit in progress can be stopped before labels are set otherwise.
 */
public class LabelEditor extends DefaultCellEditor {
	/**
	 * With a JTextField, DefaultCellEditor starts editing on a double click and commits the
	 * field's text.
	 */
	public LabelEditor() {
		super(new JTextField());
	}
}
