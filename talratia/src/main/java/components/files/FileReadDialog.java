package components.files;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import util.command.Command;
import util.gui.ComponentFactoryProxy;
import util.gui.ComponentIF;

/**
 * Create Read file dialog with filters and actions to be executed
 * conditional on user choice.  Basically this is a file dialog that
 * works with the following:
 * 1. A file filter given by the caller.
 * 2. A Proxy command could either approve (i.e., respond
 * with {@link JFileChooser#APPROVE_OPTION} (Open)
 * or cancel option response.
 * 3. If in non-test mode, delegates show to JFileChooser, which
 * disallows choosing directories even if filter is not set.
 */
public class FileReadDialog
	extends FileActionDialog
{
	/**
	 * Pre:   {@code		folder		!= null  &&
	 * 						action 		!= null  &&
	 * 						filter		!= null  &&
	 * 						cancelAction!= null	 }
	 * Post:  {@code		|Super|		&&
	 * 						fileSelectionMode == 
	 * 							JFileChooser.FILES_ONLY     }
	 *    
	 * Constructor for a file dialog for reading a file. 
	 * @param folder			the folder of the expected file
	 * @param filter			the file filter
	 * @param action 			the FileCommand to execute when the user hits the 
	 * 							button to select the selected file; it is expected 
	 * 							that the FileCommand action will read from the 
	 * 							selected file
	 * @param cancelAction		Command to execute when the dialog is cancelled,
	 * 							by the user or, in test context, by the proxy
	 * 							returning JFileChooser.CANCEL_OPTION.
	 */
	public FileReadDialog(
		File folder, 
		FileFilter filter, FileCommand action, Command cancelAction) 
	{
		// The folder is checked by the superclass: it must be an existing file or directory, or
		// construction aborts.
		super(folder, JFileChooser.FILES_ONLY, filter, action, cancelAction) ;
	}
	
	/**
	 * Pre:   {@code chooser != null}
	 * 
	 * Run open file dialog within the context of a test, using {@link #commands}
	 * proxy testing framework to set values as per previously recorded values or
	 * from randomly generated values.
	 * @return the integer returned when the dialog completes, which 
	 * specifies, per JFileChooser, which button was clicked {0=approve, 1=cancel, ...}
	 */
	@Override
	public int showDialog(JFileChooser chooser, ComponentIF component) 
	{
		int ret ;
		
		// Proxy commands skip both the real dialog and the existence check below, so a test can
		// approve a file that does not exist.
		if ( commands.size() > 0 )
		{
			// delegate action to proxy, which sets the return value
			// and the chosen file
			IntegerProxy returnProxy = new IntegerProxy(JFileChooser.APPROVE_OPTION) ;
			// The return code starts at APPROVE_OPTION, so a command that leaves it
			// unset approves this empty path.
			FileProxy file = new FileProxy(new File("") ) ;
			commands.execute(dialogOpen, returnProxy, file) ;
			ret = returnProxy.get().intValue() ;
			chooser.setSelectedFile(file.get()) ;
		}
		else
		{
			// show the real chooser, get return value
			if ( component == null )
				ret = chooser.showOpenDialog(null) ;
			else
			if ( component instanceof Component )
			{
				// The real dialog needs an AWT Component as its parent, so the ComponentIF is cast
				// here.
				Component comp = Component.class.cast(component) ;
				ret = chooser.showOpenDialog(comp) ;
			}
			else
				// component is not an AWT component: treat as approved
				ret = JFileChooser.APPROVE_OPTION ;
			
			// on approval, check the chosen file
			if ( ret == JFileChooser.APPROVE_OPTION )
			{
				File chosenFile = chooser.getSelectedFile() ;
				// FILES_ONLY does not stop a typed name that does not exist. Here that case is
				// reported and the dialog is shown again.
				if ( chosenFile == null || !chosenFile.exists() )
				{
					// report and retry
					ComponentFactoryProxy.getFactory().showMessageDialog(
						component, 
						"File does not exist.  Choose an existing file.", 
						"Talratia - File not Found", 
						JOptionPane.ERROR_MESSAGE, 
						null) ;
					// When a real dialog was shown, the retry keeps going through recursion until an
					// existing file is approved or the dialog is not approved. Each retry adds a stack frame.
					if ( component == null || component instanceof Component )
						ret = showDialog(chooser, component) ;
					else
						ret = JFileChooser.CANCEL_OPTION ;
				}
			}
		}
		return ret ;
	}
} // class FileReadDialog
