package util.gui;

import javax.swing.event.CaretListener;

/**
 * Limit direct access to javax.swing.JTextField
 * to here.
 */
public interface TextFieldIF extends TextIF, ComponentIF {
	/**
	 * @see javax.swing.text.JTextComponent#setEditable(boolean).
	 */
	public void     setEditable(boolean editable);
	/**
	 * @see javax.swing.text.JTextComponent#isEditable().
	 */
	public boolean  isEditable();
	/**
	 * Show a temporary string in the field.
	 * @param txt temporary string. 
	 */
	public void setEphemeral(String txt);
	/**
   * The same as super.cut()
   * but is design-visible.
   */
	public @UserInvokes void cut();
	
	/**
	 * Marked UserInvokes because caret moves can come from user input as well as from code.
	 */
	public @UserInvokes void setCaretPosition(int position);
	
	public void setHorizontalAlignment(int horizontalAlignment);
	
	/**
	 * Listeners added here are run on every caret move; a TextFieldListener subclass logs any
	 * failure raised by them.
	 */
	public void addCaretListener(CaretListener listener);
	public void removeCaretListener(CaretListener listener);
}
