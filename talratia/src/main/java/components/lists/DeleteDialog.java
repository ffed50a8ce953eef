package components.lists;

import javax.swing.JOptionPane;

import util.gui.ComponentFactoryProxy;
import util.gui.ComponentIF;
import util.html.HtmlCode;
import util.tests.Commandable;
import util.tests.Expectation;
import util.tests.TargetState;
import util.tests.TargetedCommand;
import util.tests.TargetedCommands;

/**
 * The dialog for asking user to confirm deletion.  The caller must pass
 * false, a "cancel" or "no", to the proxy command to return 
 * the default JOptionPane representation of the "cancel" of 
 * or "no" response.
 */
public class 
	DeleteDialog
	implements Commandable
{
	public final static String YES = "Yes" ;
	
	/**
	 * UI object.
	 */
	private final ComponentIF component ;
	
	/**
	 * Text to display asking "yes".
	 */
	private final String title ;
	
	/**
	 * Dialog opened.
	 */
	public final static TargetState opened = new TargetState("Delete Dialog Open") ;
	
	/**
	 * Targeted commands contacted when dialog opens during test.
	 */
	private final TargetedCommands commands ;
	
	/**
	 * Constructor.
	 * 
	 * @param component the UI object.
	 * @param title text to display asking user if deletion should proceed.
	 */
	public DeleteDialog(ComponentIF component, String title)
	{
		// Construction is checked to be on the thread the component factory requires. Delete
		// creates this object inside its GUI building step.
		ComponentFactoryProxy.checkThread() ;
		
		this.component = component ;
		this.title = title ; 
		
		commands = new TargetedCommands() ;
	}
	
	/**
	 * Show dialog for approval of deletion, answered
	 * by the user or the proxy.
	 * @return true iff the deletion was approved.
	 */
	public boolean show() 
	{ 
		HtmlCode message =
			new HtmlCode()
				.bold(title)
				.br()
				.font("Arial", 12, false)
					.text("Are you sure?") ;

		// Only the first registered command answers the dialog in a test; with none, the factory
		// asks the user.
		TargetedCommand command =
			commands.size() == 0 ? null : commands.get(0) ;
			
		int response =
			ComponentFactoryProxy.getFactory().showConfirmDialog(
				component,
				message.toString(), title, JOptionPane.YES_NO_OPTION, command) ;
			
		// Any answer other than YES counts as refusal, including NO, closing the window, or a
		// proxy answer.
		return response == JOptionPane.YES_OPTION ;
	}
	
	@Override
	/**
	 * Add a targeted command that executes when showConfirmDialog
	 * is called during a test of this dialog:  the return value
	 * can be set by setting {@link HolderProxy#set(Object)} on 
	 * the first parameter of the arguments of this targeted 
	 * command so that the execution of this dialog can continue
	 * as per usual.  The observations so recorded, which include 
	 * the return value of {@link HolderProxy#set(Object)} or {link Listener#observation()} 
	 * are interpreted as usual to control the observed behaviour 
	 * of this dialog.
	 * @param command
	 */
	public void add(TargetedCommand command)
	{
		commands.add(command) ;
	}
	
	/**
	 * @see util.tests.Commandable#add(util.tests.Expectation)
	 */
	@Override
	public void add(Expectation expectation) { }
    
} // class DeleteDialog
