/*
 * Directory for temporary files, the "tmp" subfolder of the main folder, with the system temporary
 * directory as fallback.
 */
package talratia.directory;

import java.io.File;
import java.io.IOException;

public class Tmp extends Directory{

    public Tmp() throws IOException {
    }

    @Override
    public String description() { return " Temporary files"; }

    @Override
    public String dialogTitle() {
        return "Directory for Temporary files";
    }

    @Override
    public String parent() {
        return new Home().dir().getAbsolutePath();
    }

    @Override
    public String suggestion() { return "tmp"; }

    @Override
    public String safe() {
        return System.getProperty("java.io.tmpdir");
    }

    @Override
    public boolean readOnly(){ return false; }

    @Override
    public File file(String name) throws IOException {
        File file = super.file(name);
        // Each file handed out, even one that already existed, is deleted when the virtual machine
        // exits normally.
        file.deleteOnExit();
        return file;
    }
}
