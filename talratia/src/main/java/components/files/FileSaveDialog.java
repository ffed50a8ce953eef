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
 * Create Save file dialog specific to a particular kind of file.
 * This dialog asks for replacement of any chosen extant file.
 */
public class FileSaveDialog
	extends FileActionDialog
{
	/**
	 * Before: 
	 * 	{@code file 		 != null &&
	 * 		   filter 		 != null &&
	 * 		   action 		 != null &&
	 * 		   cancelAction  != null	 }
	 * After:
	 * 	{@code		|Super|   		&&
	 * 				file.filter	  = = arg filter  &&
	 * 				fileSelectionMode == JFileChooser.FILES_ONLY   }
	 * 
	 * Constructor for a file dialog for saving to a file. 
	 * Extension of the file is not assumed, user must include it in the 
	 * filename.
	 * @param file				the starting default file
	 * @param action 			the FileCommand to execute when the user hits the 
	 * 							button to select the selected file; it is expected 
	 * 							that the FileCommand action will write to the 
	 * 							selected file
	 * @param cancelAction		Command to execute when user hits cancel button. 
	 */
	public FileSaveDialog(
		File file, 
		FileFilter filter, FileCommand action, Command cancelAction) 
	{
		// The starting file must already exist, as a file or a directory, or the superclass
		// aborts. New file names are entered in the dialog itself.
		super(file, JFileChooser.FILES_ONLY, filter, action, cancelAction) ;
	}	
	
	/**
	 * Pre:   {@code chooser != null}
	 * 
	 * Run save file dialog within the context of a test, using {@link #commands}
	 * proxy testing framework to set values as per previously recorded values or
	 * from randomly generated values. Show standard "replace" dialog after save 
	 * command if the chosen file exists.
	 * @return the integer returned when the dialog completes, which 
	 * specifies, per JFileChooser, which button was clicked {0=approve, 1=cancel, ...}
	 */
	@Override
	public int showDialog(JFileChooser chooser, ComponentIF component) 
	{
		int ret ;
		
		// In a test the overwrite confirmation below is skipped, so a proxy approval of an
		// existing file never asks before replacing it.
		if ( commands.size() > 0 )
		{
			// delegate action to proxy, which sets the return value
			// and the chosen file
			IntegerProxy returnProxy = new IntegerProxy(JFileChooser.APPROVE_OPTION) ;
			// The code starts at APPROVE_OPTION, so a command that sets neither holder approves the
			// empty path.
			FileProxy fileProxy = new FileProxy(new File("") ) ;
			commands.execute(dialogOpen, returnProxy, fileProxy) ;
			ret = returnProxy.get().intValue() ;
			chooser.setSelectedFile(fileProxy.get()) ;
		}
		else
		{
			// show the real chooser, get return value
			if ( component == null )
				ret = chooser.showSaveDialog(null) ;
			else
			if ( component instanceof Component )
			{
				Component comp = Component.class.cast(component) ;
				ret = chooser.showSaveDialog(comp) ;
			}
			else
				// component is not an AWT component: treat as approved
				ret = JFileChooser.APPROVE_OPTION ;
			
			// on approval, check the chosen file
			if ( ret == JFileChooser.APPROVE_OPTION )
			{
				File selectedFile = chooser.getSelectedFile() ;
				// with no file selected there is nothing to save to
				if ( selectedFile == null )
					ret = JFileChooser.CANCEL_OPTION ;
				else
				if ( selectedFile.exists() )
				{
					// ask whether to replace
					int replace = ComponentFactoryProxy.getFactory().showConfirmDialog(
									component,
									"Replace existing file?", 
									"Talratia - File Exists",
									JOptionPane.YES_NO_CANCEL_OPTION, null) ;
					
					// YES and any other response keep the approval, so the existing file will be
					// overwritten; closing the confirm window cancels.
					switch(replace)
					{
						case JOptionPane.NO_OPTION :
							// If chose not to replace, recursively retry
							ret = showDialog(chooser, component) ;
							break ;
						case JOptionPane.CLOSED_OPTION :
						case JOptionPane.CANCEL_OPTION :
							// cancel the whole dialog
							ret = JFileChooser.CANCEL_OPTION ;
							break ;
						default :
							// replace: keep the approval
							break ;
					}
				}
			}
		}
		return ret ;
	}
	
} // class FileSaveDialog
