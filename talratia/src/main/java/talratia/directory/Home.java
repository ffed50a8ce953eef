/*
 * Main Talratia folder. Directory maps a class named "home" to the preference folder itself rather
 * than to a subfolder, so every other directory sits beneath this one; its parent and fallback are
 * the user's home directory.
 */
package talratia.directory;

import util.files.Files;

/**
 * The main folder for Talratia.
 */
public class Home extends Directory {

    @Override
    public String description() {
        return "Main Directory";
    }

    @Override
    public String dialogTitle() {
        return "Directory for Talratia";
    }

    @Override
    public String parent() {
        return Files.homeDirectory().getAbsolutePath();
    }

    @Override
    public String suggestion() { return "My Talratia"; }

    @Override
    public String safe() {
        return Files.homeDirectory().getAbsolutePath();
    }

    @Override
    public boolean readOnly(){ return false; }
}
