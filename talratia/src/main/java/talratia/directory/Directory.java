package talratia.directory;

import talratia.exception.ErrorLogger;

import java.io.File;
import java.io.IOException;
import java.util.prefs.Preferences;

import util.files.Files;

/**
 * A directory for Talratia files. The top level folder is read from the user
 * preferences and defaults to the working directory; other directories are
 * subfolders named after their class.
 * @see Home
 */
public abstract class Directory implements DirectoryIF, DirectoryTestIF {
    private final File dir;
    private static final String HOME_ID = "My Talratia Folder";

    /**
     * Home uses the preference folder itself; every other subclass uses a lowercase subfolder
     * named after its class, for example Data gives "data".
     */
    public Directory(){
        // Falls back to the working directory when no preference is stored.
        String mainFolder =
                Preferences.userRoot().get(HOME_ID, System.getProperty("user.dir"));
        if(getClass().getSimpleName().equalsIgnoreCase("home"))
            dir = new File(mainFolder);
        else
            dir = new File(mainFolder, getClass().getSimpleName().toLowerCase());
        // A missing folder only logs a warning; construction still succeeds.
        if(!dir.isDirectory())
            ErrorLogger.get().warning("Directory was not found; reinstallation may be necessary");
    }

    @Override
    public abstract String description();

    /**
     *
     * @return title of file dialog
     */
    public abstract String dialogTitle();

    /**
     *
     * @return suggested name of directory
     */
    public abstract String suggestion();

    /**
     *
     * @return absolute path of parent directory
     */
    public abstract String parent();

    /**
     * @return absolute path of a fallback parent
     */
    public abstract String safe();


    /**
     *
     * @return identifier of this directory
     */
    @Override
    public String id(){
        // For example Output gives "DirectoryOutput".
        StringBuilder id = new StringBuilder("Directory");
        id.append(getClass().getSimpleName());
        return id.toString();
    }

    @Override
    public File dir() { return dir; }

    /**
     * Creates the file and any missing parent folders when absent; an existing file is made
     * read-only only in read-only directories.
     */
    @Override
    public File file(String name) throws IOException {
        File file = Files.create(dir(), name);
        if(file.exists()) {
            if(readOnly())
               file.setReadOnly();
        } else
            Files.createNewFileWithDir(file);
        return file;
    }

    /**
     * Gets a subdirectory without creating it.
     * @param name of subdirectory
     * @return subdirectory
     */
    public File subdir(String name) throws IOException {
        return new File(dir(), name);
    }

    @Override
    public String value(){ return dir.getAbsolutePath(); }
    
    /**
     * @return true if existing files in the directory are made read-only
     */
    public abstract boolean readOnly();
}
