package talratia.directory;

import java.io.IOException;

import util.files.Files;

/**
 * The directory for reports and output files, located in the
 * {@code output} subfolder of the main folder.
 */
public class Output extends Directory{

    public Output() throws IOException {
    }

    @Override
    public String description() { return "Reports and output"; }

    @Override
    public String dialogTitle() {
        return "Directory for Output";
    }

    @Override
    public String parent() {
        return new Home().dir().getAbsolutePath();
    }

    @Override
    public String suggestion() { return "output"; }

    @Override
    public String safe() {
        // Unlike the other subfolders, its fallback is the user home directory, not the temporary
        // directory.
        return Files.homeDirectory().getAbsolutePath();
    }

    @Override
    public boolean readOnly(){ return false; }
}
