package util.gui;

/**
 * API representative of JTextComponent,
 * direct representative of the JTextField hierarchy.
 * Re-define key text actions
 * here to avoid direct support by swing 
 * and to ensure minimal function set
 * for all GUI implementations 
 * extending this interface.
 */
public interface TextIF extends ComponentIF {
	/**
	 * UserInvokes marks that text can change through user action, not only through code.
	 */
	public @UserInvokes void setText(String txt);
	public String getText();
}
