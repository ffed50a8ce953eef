package obrorel;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

/**
 * Installer for Talratia.
 */
 public class Installer {

     /**
      * Custom error container.
      */
     private static class Error {

         /** Error flag. */
         private boolean error = false;

         /**
          * Constructor.
          */
         public Error() {
         }

         /**
          * Flags error as occurred.
          */
         public void set() {
             error = true;
         }

         /**
          * Returns whether an error occurred.
          * 
          * @return `true` if an error occurred. 
          */
         public boolean occurred() {
             return error;
         }

     }

     private static final String HOME_ID = "My Talratia Folder";

     // Installation parent directory
     private File parent;

     // RAM specified for Java VM
     private int megaBytes;

     /**
      * Constructor.
      * 
      * @param parent    Parent directory.
      * @param megaBytes RAM specified for Java VM
      */
     public Installer(File parent, int megaBytes) {
         this.parent = parent;
         // The heap size has a floor of 100: a request of 64 still writes -Xmx100M into
         // Talratia.bat, while 512 stays 512.
         this.megaBytes = Math.max(100, megaBytes);
     }

     /**
      * Starts the installer.
      * 
      * @param args Parent directory and RAM in megabytes for Java VM.
      */
     public static void main(String[] args) {
         new Installer(new File(args[0]), Integer.parseInt(args[1])).run();
     }

     /**
      * Installs Talratia. 
      */
     public void run() {
         Error error = new Error();
         // Every later step is guarded by the error flag, so a bad parent means no files are moved
         // or written.
         if (parent == null || !parent.isDirectory()) {
             logError("Specified file " +
                 (parent == null ? "" : parent.toString()) +
                 " is not directory");
             error.set();
         }

         // Create `My Talratia` folder in specified folder.
         File mainFolder = null;
         if (!error.occurred())
             mainFolder = createFolder(parent, "My Talratia", error);

         // Move `Talratia.jar` to installation folder.
         if (!error.occurred()) {
             File source = new File("Talratia.jar");
             File target = new File(mainFolder, "Talratia.jar");
             if (target.exists() && !target.delete()) {
                 logError("Could not delete old  " + target.toString());
                 error.set();
             }
             // This line is reached even when the delete above failed, so one failure can raise
             // two error dialogs. renameTo is relative to the working directory, so the installer
             // must be started from the folder holding Talratia.jar.
             if (!source.renameTo(target)) {
                 logError("Could not move file to " + target.toString());
                 error.set();
             }
         }

         // Create .bat file for Windows platforms.
         if (!error.occurred()) {
             FileWriter writer = null;
             try {

                 File target = new File(mainFolder, "Talratia.bat");
                 StringBuilder builder = new StringBuilder();
                 builder.append("java -Xmx");
                 builder.append(megaBytes);
                 builder.append("M ");
                 builder.append("-jar Talratia.jar");

                 writer = new FileWriter(target);
                 writer.write(builder.toString());
                 writer.close();
             }
             catch (IOException ex) {
                 // A failure here is only reported: the error flag is not set, so the success
                 // dialog can still appear without a Talratia.bat.
                 logError("Could not create .bat file");
             }
             finally {
                 try {
                     if (writer != null)
                         writer.close();
                 }
                 catch (IOException ex) {
                     logError("Could not write Talratia.bat");
                 }
             }
         }

         // Create subdirectories.
         File help = null;
         List<String> folders = Arrays.asList(
             "data", "errors", "help", "output", "tmp");
         // This loop runs even after an earlier failure. If mainFolder is null, createFolder
         // resolves each name against the working directory, so "help" there is both the move
         // source and the target folder.
         for (String folder : folders) {
             File created = createFolder(mainFolder, folder, error);
             if (folder.equals("help")) {
                 help = created;
                 File source = new File("help/Help.pdf");
                 File target = new File(help, "Help.pdf");
                 if (!source.renameTo(target)) {
                     logError("Could not move file to " + target.toString());
                     error.set();
                 }
             }
         }

         // Create preference information about installation.
         StringBuilder id = new StringBuilder("Directory");
         id.append(this.getClass().getSimpleName());
         // The install folder is stored under HOME_ID in the user preference root whenever a
         // folder was resolved, even if a later step failed.
         if (mainFolder != null)
             Preferences.userRoot().put(HOME_ID, mainFolder.toString());

         // Notify user of end of installation.
         if (!error.occurred()) {
             String msg = "Talratia has been installed. ";
             msg += "Run Talratia by clicking 'Talratia.jar' or 'Talratia.bat' " +
                 "(on Windows).";
             JOptionPane.showMessageDialog(
                 null,
                 msg,
                 "Talratia installed",
                 JOptionPane.INFORMATION_MESSAGE);
         }
         // The exit always happens, after either the success dialog or only error dialogs, so
         // nothing after run() in the caller executes.
         System.exit(0);
     }

     /**
      * Utility. Creates folder.
      * 
      * @param parent Parent directory.
      * @param subdir Folder name.
      * @param error  Error container.
      * @return Handler to new folder.
      */
     private static File createFolder(File parent, String subdir, Error error) {
         // With a null parent the folder is created relative to the working directory.
         File folder = parent == null ? new File(subdir) : new File(parent, subdir);
         if (!folder.exists()) {
             if (!folder.mkdir()) {
                 logError("Could not create directory " + folder.toString());
                 error.set();
             }
         }
         else if (!folder.isDirectory()) {
             logError("File " + folder.toString() + " is not directory");
             error.set();
         }
         // The handle is returned even when creation failed, so callers must check the error flag
         // rather than test for null.
         return folder;
     }

     /**
      * Utility. Shows error message via GUI.
      * 
      * @param error Error message.
      */
     private static void logError(String error) {
         // A null parent centers the dialog on the screen. The call blocks until the user closes
         // it, so each error pauses the install.
         JOptionPane.showMessageDialog(
             null,
             error,
             "Error in installation",
             JOptionPane.WARNING_MESSAGE);
     }

 }
