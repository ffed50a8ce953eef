/*
 * Finds the SAS executable path without blocking the caller: file() submits a FileFinder task and
 * returns its Future. The task reads a stored path from user preferences, then tries two fixed
 * install locations, then opens a file dialog whose callbacks either store the chosen path or log
 * and abort. A path found by the defaults or the dialog is saved back to preferences under the
 * key.
 */
package talratia.sas;

import components.files.FileCommand;
import components.files.FileReadDialog;

import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;

import java.io.File;
import java.io.Serializable;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.prefs.Preferences;

import javax.swing.filechooser.FileFilter;

import util.command.Command;
import util.concurrent.Background;
import util.concurrent.GuardedBy;

/**
 * Locates the SAS executable file
 */
public class SasExe implements Serializable {
	/**
	 * Written by the finder task and by the dialog's selection callback, both while holding this
	 * object's lock.
	 */
	@GuardedBy( "this" ) private String path;
	private static final String KEY = "SasExe";
	public static final long serialVersionUID = 190308L;

	/**
	 * @return the SAS exe file, found in the background
	 */
	public Future<File> file() {
		// Each call starts a fresh lookup; a stored path that still exists lets it finish without
		// a dialog.
		return Background.submit(new FileFinder());
	}

	public String key() {
		return KEY;
	}
	/**
	 * FileFinder purpose:  find the SAS executable file
	 */
	private class FileFinder implements Callable<File> {
		public File call() throws InterruptedException, ExecutionException {
			Preferences prefs = Preferences.userNodeForPackage(getClass());
			File file;
			synchronized(SasExe.this) {
				// The package node of the inner class is talratia/sas, the same node Suffix uses
				// for its entries.
				path = prefs.get(key(), null);
				// A stored path whose file has since been removed is treated like a missing one,
				// so the search runs again and its result replaces the old entry.
				if(path == null || !new File(path).exists()) {
					if(new File(DEFAULT9).exists()) {
						path = DEFAULT9;
					} else if(new File(DEFAULT8).exists()) {
						path = DEFAULT8;
					} else {
						// The dialog starts in Program Files and lists only folders and .exe
						// files; choosing a file sets path through PathFound, while cancelling
						// runs Cancellation, which logs and throws DontContinueException.
						FileReadDialog dialog = new FileReadDialog(new File("C:\\Program Files"), new ExeFilter(), new PathFound(), new Cancellation());
						dialog.show(null, "Talratia - Find SAS exe file");
					}
					// Saving the result lets later calls skip the defaults and the dialog while
					// that file exists.
					prefs.put(key(), path);
				}
				file = new File(path);
			}
			return file;
		}
	}
	/**
	 * PathFound purpose:  store the path of the user selected file
	 */
	private class PathFound implements FileCommand {
		public void execute(File file) {
			synchronized(SasExe.this) {
				path = file.getAbsolutePath();
			}
		}
	}
	/**
	 * Cancellation purpose:  user did not select a SAS exe file
	 */
	private class Cancellation implements Command {
		public void execute() {
			ErrorLogger.log("SAS exe file not defined");
			throw new DontContinueException();
		}
	}
	/**
	 * ExeFilter purpose:  FileFilter extension
	 */
	private class ExeFilter extends FileFilter {
		/**
		 * Tests the end of the full path case-sensitively, so a name ending in .EXE is not listed;
		 * folders stay visible for navigation.
		 */
		public boolean accept(File f)                                                                                                                                                                                                                                                                                        {               return f.isDirectory() || f.getAbsolutePath().endsWith(".exe");             }
		public String getDescription()                                                                                                                                         {               return "Exe files (.exe)";                                                                                                                    }
	}
	/**
	 * Checked before DEFAULT8, so when both files exist this path wins.
	 */
	private static final String DEFAULT9 = "C:\\Program Files\\SAS\\SAS 9.1\\sas.exe";
	private static final String DEFAULT8 = "C:\\Program Files\\SAS Institute\\SAS\\V8\\sas.exe";
}
