package components.files;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import util.command.Command;
import util.gui.ComponentIF;

/**
 * A file folder choosing dialog for any kind of file choice,
 * which provides a {@link FileCommand} to be executed when the
 * file is chosen,  and {@link Command} to execute when the 
 * dialog is cancelled.
 */
public class FileFolderDialog
	extends FileActionDialog
{
	/**
	 * Pre:   {@code		folder 		!= null 	 }
	 * Post:  {@code		|Super|		&&
	 * 						fileSelectionMode == JFileChooser.DIRECTORIES_ONLY  &&
	 * 						filter is directory filter 			&&  
	 * 						action 		!= null   }
	 *    
	 * Constructor for a file and folder dialog
	 * @param folder 			the folder to be presented initially in dialog
	 * @param action 			command to execute when {@code ok/save} button is pressed 
	 * @param cancelAction		Command to execute when user hits cancel button
	 */
	public FileFolderDialog(
		File folder, FileCommand action, Command cancelAction) 
	{
		// The path is reduced to a directory before the superclass checks it. A directory is
		// passed through and a file becomes its parent, so the superclass always sees a directory
		// or null.
		super(getDirectory(folder), JFileChooser.DIRECTORIES_ONLY, 
			  new DirectoryFilter(), action, cancelAction) ;
	}
	
	/**
	 * Pre:  {@code file != null}
	 * 
	 * Post: {@code if file is directory
	 * 				then returns file
	 * 				else returns file.parent	 }
	 * 
	 * @param file the file or existing directory
	 * @return the directory of the given file, or the given directory
	 */
	private static File getDirectory(File file)
	{
		File folder ;
		
		// A path that is neither an existing directory nor has a parent yields null, which the
		// superclass's null check rejects.
		if ( file.isDirectory() )
			folder = file ;
		else
			folder = file.getParentFile();
		
		return folder ;
	}
		
	/**
	 * Pre:   {@code chooser != null}
	 * Post:  {@code returns chooser.showOpenDialog(component)}
	 *    
	 * Run the open dialog of the chooser come from the parent abstract
	 * class, or the proxy commands in test context.
	 * @return the integer returned when the dialog completes, which 
	 * specifies, per JFileChooser, which button was clicked
	 * so {@code showOpenDialog} has returned,:
	 * {@link JFileChooser#APPROVE_OPTION} in the case of an "ok" or "save",
	 * {@link JFileChooser#CANCEL_OPTION} in the case of a "cancel",
	 * {@link JFileChooser#ERROR_OPTION} in the case of an error or
	 * dialog dismissed.
	 */
	@Override
	public int showDialog(JFileChooser chooser, ComponentIF component) 
	{
		int ret ;
		
		// Any registered proxy command replaces the real dialog completely, so tests never open a
		// window.
		if ( commands.size() > 0 )
		{
			// delegate action to proxy, which sets the return value
			// and the chosen file
			IntegerProxy returnProxy = new IntegerProxy(JFileChooser.APPROVE_OPTION) ;
			// The proxy starts as an empty path and the return code as APPROVE_OPTION.
			// A command that sets neither therefore approves the empty path.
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
				// The cast to an AWT Component is needed because showOpenDialog takes a Component
				// parent, not a ComponentIF.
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
				// This guards against approving a path that is not an existing directory, or no
				// selected file at all.
				if ( chosenFile == null || !chosenFile.isDirectory() )
				{
					// report and retry
					JOptionPane.showMessageDialog(
						chooser, 
						"File is not directory.  Choose an existing directory.", 
						"Talratia - Directory not Found", 
						JOptionPane.ERROR_MESSAGE) ;
					// When a real dialog was shown, the recursive retry returns the result of the
					// next attempt, so the user is asked again until they pick a directory or stop
					// approving.
					if ( component == null || component instanceof Component )
						ret = showDialog(chooser, component) ;
					else
						ret = JFileChooser.CANCEL_OPTION ;
				}
			}
		}
		return ret ;
	}
	
	/**
	 * Class for directory filter
	 */
	private static class DirectoryFilter extends FileFilter
	{
	    /**
	     * Only directories pass, so no ordinary files are listed while choosing a folder.
	     */
	    @Override
	    public boolean accept(File f) 
	    {
	    	boolean ret = false ; 
	    	if ( f.isDirectory() ) 
	    	{
	    		ret = true ;
	    	}
	    	return ret ;
	    }
	    
		@Override
	    public String getDescription() 
	    {
	    	return "Directories" ;
	    }
	}
	
} // class FileFolderDialog
