package components.files;

import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;

import java.io.File;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import util.command.Command;
import util.concurrent.Background;
import util.contract.PreCondition;
import util.gui.ComponentIF;
import util.tests.Commandable;
import util.tests.Expectation;
import util.tests.Expectations;
import util.tests.TargetState;
import util.tests.TargetedCommand;
import util.tests.TargetedCommands;

/**
 * Superclass for the definition of an dialog for choosing a file where a
 * command will execute when a button is pressed.
 */
public abstract class FileActionDialog
	implements Serializable, Commandable
{
	/**
	 * Command to execute when user presses its button
	 */
	private final FileCommand action ;
	
	/**
	 * Command to execute if the dialog is cancelled, by the user or 
	 * in test context by the proxy commands in this object's
	 * targeted commands.
	 */
	private final Command cancelAction ;
	
	/**
	 * Chooser for the file or directory, stored in an atomic reference because
	 * it must be constructed on EDT, and is therefore not immutable.
	 */
	private final AtomicReference<JFileChooser> chooser ;
	
	/**
	 * Stored filename filter, in atomic reference because stored and passed to 
	 * JFileChooser on EDT, so not immutable.
	 */
	private final AtomicReference<FileFilter> filter ;
	
	/**
	 * Selection mode of file chooser:
	 * {@code JFileChooser.FILES_AND_DIRECTORIES, JFileChooser.FILES_ONLY 
	 * 	or JFileChooser.DIRECTORIES_ONLY}
	 */
	private final int fileSelectionMode ;
	
	/**
	 * Folder used as initial directory in the file chooser
	 */
	private final File folder ;
	
	/**
	 * Initial file to be chosen in normal operation or
	 * presented to proxies to provide behavior in test.
	 */
	private final File file ;
	
	/**
	 * Commands that represent selections on this dialog
	 * when executing in a test context.  
	 */
	protected final TargetedCommands commands ;
	
	/**
	 * Expectations on this dialog or from this dialog 
	 * when executing in a test context.
	 */
	protected final Expectations expectations ;
	
	/**
	 * TargetState of fact that dialog is opening.
	 */
	public final static TargetState dialogOpen = 
		new TargetState("Dialog open") ;
	
	/**
	 * Pre:   {@code	file 		!= null &&
	 * 					filter		!= null &&
	 * 					action 		!= null &&
	 * 					cancelAction != null	 }
	 * Post:  {@code	this.file == arg file  &&
	 * 					this.fileSelectionMode == arg mode  &&
	 * 					this.filter.get 	   == arg filter  &&
	 * 					this.action 	   == arg action  &&
	 * 					cancelAction	   == arg cancelAction	 }
	 * 
	 * Constructor for a file or directory choosing dialog.
	 * @param file				the file, an existing file or directory, that the 
	 * 							user wishes to be chosen when the dialog is displayed;
	 * 							if it is an existing directory, the
	 * 							given file becomes folder displayed at the
	 * 							point of opening
	 * @param mode				the selection mode of the dialog
	 * @param filter			the file filter
	 * @param action 			the FileCommand to execute when the user hits the 
	 * 							button to select the file (i.e., the Ok or Save 
	 * 							button in the dialog)
	 * @param cancelAction		Command to execute when user hits cancel button. 
	 */
	public FileActionDialog(
		File file, final int mode,
		FileFilter filter, FileCommand action, Command cancelAction) 
	{
		// Fails before any field is set, so a null argument never leaves a half-built dialog
		// behind.
		PreCondition.notNull("arg", file, filter, action, cancelAction) ;
		
		// An ordinary file becomes the preselected choice and its parent the starting folder; an
		// existing directory serves as both. Anything else, such as a path that does not exist, is
		// logged and aborts construction.
		if ( file.isFile() )
		{
			this.file = file ;
			this.folder = file.getParentFile() ;
		}
		else
		if ( file.isDirectory() )
		{
			this.file = file ;
			this.folder = file ;
		}
		else
		{
			// file is neither ordinary file nor directory ...
			ErrorLogger.log("Chosen file is not ordinary file") ;
			// ... so cannot continue
			throw new DontContinueException() ;
		}
				
		// The chooser starts empty and is only built on the EDT the first time chooser() is
		// called, so constructing this dialog off the EDT creates no Swing objects.
		this.chooser  		     = new AtomicReference<JFileChooser>(null) ;
		this.fileSelectionMode   = mode ;
		// The filter is kept until CreateGui passes it to the chooser; later calls to
		// setFileFilter change only the chooser, not this stored value.
		this.filter			     = new AtomicReference<FileFilter>(filter) ;
		this.action			     = action ;
		this.cancelAction 		 = cancelAction ;
				
		this.commands			 = new TargetedCommands() ;
		this.expectations		 = new Expectations() ;
	}
	
	/**
	 * @see javax.swing.JFileChooser#addChoosableFileFilter(javax.swing.filechooser.FileFilter)
	 */
	public void addChoosableFileFilter(FileFilter filter)
	{
		// This and the other delegating setters go through chooser(), so the first call from any
		// thread blocks until the chooser has been built on the EDT.
		chooser().addChoosableFileFilter(filter) ;
	}
	
	/**
	 * @see javax.swing.JFileChooser#setApproveButtonToolTipText(java.lang.String)
	 */
	public void setApproveButtonToolTipText(String text)
	{
		chooser().setApproveButtonToolTipText(text) ;
	}
	
	/**
	 * @see javax.swing.JFileChooser#setApproveButtonText(java.lang.String)
	 */
	public void setApproveButtonText(String text)
	{
		chooser().setApproveButtonText(text) ;
	}
	
	/**
	 * @see javax.swing.JFileChooser#setFileFilter(javax.swing.filechooser.FileFilter)
	 */
	public void setFileFilter(FileFilter filter)
	{
		chooser().setFileFilter(filter) ;
	}
	
	/**
	 * @see javax.swing.JFileChooser#setToolTipText(java.lang.String)
	 */
	public void setToolTipText(String text)
	{
		chooser().setToolTipText(text) ;
	}
	
	/**
	 * @see javax.swing.JFileChooser#getFileFilter()
	 */
	public FileFilter getFileFilter()
	{
		return chooser().getFileFilter() ;
	}
	
	/**
	 * Pre:   {@code name != null}
	 * 
	 * Set file to be chosen to be called {@code name} in the current 
	 * directory of the dialog.
	 * FOOTNOTE: 
	 * 1. can also call {@code setFilename} with the absolute path, 
	 *    however the current directory remains the same;
	 * 2. if given the absolute path, and the file given does not exist, 
	 *    the dialog still works, but acts like a "open" dialog.
	 * 
	 * @param name	the name of file, absolute or relative path.
	 */
	public void setFilename(String name)
	{
		// The name is resolved against the chooser's current directory. An absolute name still
		// wins, because File(parent, child) uses only the child when it is absolute.
		chooser().setSelectedFile(new File(chooser().getCurrentDirectory(), name)) ;
	}
	
	/**
	 * Post:  {@code returns	this.chooser().getSelectedFile()}
	 * 
	 * @return the file or directory selected in the chooser, whether 
	 * that selection be made originally via the given file, or later 
	 * via another proxy command provided by this component in test 
	 * conditions, or later via user interaction through the real 
	 * underlying chooser JFileChooser.
	 */
	public File getSelectedFile()
	{
		return chooser().getSelectedFile() ;
	}
	
	/**
	 * Pre:   {@code title != null}
	 * 
	 * Show file action dialog; if user selects to cancel the dialog, or if
	 * {@link #commands} execution causes {@code showDialog}
	 * to return {@link JFileChooser#CANCEL_OPTION} in test context, 
	 *  then control passes to the command stored in the Dialog 
	 * in  {@code cancelAction}.
	 * Otherwise the user's chosen file is set to the selected file as given on input, 
	 * or the user's chosen file in the chooser if there is no proxy to deal with
	 * the action embedded in {@link #commands}, and then that file is passed 
	 * to {@link #action}. 
	 * 
	 * @param title	title of dialog
	 */
	public void show(ComponentIF component, String title)
	{
		// The title must be set before showDialog, since the real JFileChooser reads it when its
		// dialog opens.
		chooser().setDialogTitle(title) ;
		
		// use standard test machinery to show dialog and check answer
		int ret = showDialog(chooser(), component) ;
		
		// If approve button pushed (Ok or Save), then commit the action, 
		// otherwise cancel it
		if ( ret == JFileChooser.APPROVE_OPTION )
		{
			// This reads the selection again after showDialog, so a file set by a proxy or picked
			// in a retried dialog is the one passed to the action.
			action.execute(chooser().getSelectedFile()) ;
		}
		else
		if ( ret == JFileChooser.CANCEL_OPTION )
			cancelAction.execute() ;
	}
	
	/**
	 * The dialog to display, either in the test context if there are proxy
	 * commands in {@link #commands} to mandate the action of the dialog, or
	 * through the real GUI via the underlying real {@code chooser}. 
	 * Note that the {@link #commands} are designed to mimic the action of the 
	 * {@code showDialog} on {@code chooser}, by returning 
	 * {@link JFileChooser#APPROVE_OPTION} in the case of an "ok" or "save",
	 * or {@link JFileChooser#CANCEL_OPTION} in the case of a "cancel".
	 * @param chooser
	 * @return integer, either JFileChooser.APPROVE_OPTION or 
	 * JFileChooser.CANCEL_OPTION
	 */
	protected abstract int showDialog(
		JFileChooser chooser, ComponentIF component) ;
	
	/**
	 * @see util.tests.Commandable#add(util.tests.TargetedCommand)
	 */
	@Override
	public void add(TargetedCommand command)
	{
		commands.add(command) ;
	}
	
	/**
	 * @see util.tests.Commandable#add(util.tests.Expectation)
	 */
	@Override
	public void add(Expectation expectation)
	{
		expectations.add(expectation) ;		
	}
	
	/**
	 * Post:  {@code returns chooser.get() != null}
	 * 
	 * @return the chooser, created on EDT if not yet there
	 */
	private JFileChooser chooser()
	{
		// The check and the creation are not atomic: two threads that both see null can each queue
		// a CreateGui, and the later run replaces the chooser built by the earlier one.
		if ( chooser.get() == null )
			Background.invokeAndWait(new CreateGui()) ;
		
		return chooser.get() ;
	}
	
	// chooser builder
	private class CreateGui implements Runnable
	{
		/**
		 * Post: {@code	chooser.get() != null && 
		 * 				chooser.get().getFileFilter() == 
		 * 							filter.get() &&
		 * 				chooser.get().getFileSelectionMode() == 
		 * 							fileSelectionMode &&
		 * 				chooser.get().getSelectedFile() == file )	} 
		 * 
		 * Create standard file chooser in GUI (to be run on EDT).
		 */
		@Override
		public void run() 
		{
			// The chooser opens in folder. Only an ordinary file is preselected; when a directory
			// was given, nothing is selected initially.
			chooser.set(new JFileChooser(folder)) ;
			chooser.get().setFileFilter(filter.get()) ;
			chooser.get().setFileSelectionMode(fileSelectionMode) ;
			// This rechecks the disk when the chooser is built, so a file deleted since
			// construction is not preselected.
			if ( file.isFile() )
				chooser.get().setSelectedFile(file) ;
		}
		
	} // class CreateGui

} // class FileActionDialog
