/*
 * Directory for data files, which Directory maps to the "data" subfolder of the main folder. One
 * shared instance is built when the class loads and returned by get(); its parent is the Home
 * folder and its fallback is the system temporary directory.
 */
package talratia.directory;

import java.io.IOException;

import util.exceptions.InternalException;

/**
 * The directory for data files.
 */
public class Data extends Directory{
    private static Data data;

    static{
        try {
            data = new Data();
        } catch (IOException ex) {
            // An unchecked exception here makes class initialization fail instead of leaving the
            // instance null.
            throw new InternalException("Data directory not initialized", ex);
        }
    }

    public static Data get(){
        return data;
    }

    public Data() throws IOException {
    }

    @Override
    public String description() { return "Data files"; }

    @Override
    public String dialogTitle() {
        return "Directory for Talratia Data Files";
    }

    @Override
    public String parent() {
        return new Home().dir().getAbsolutePath();
    }

    @Override
    public String suggestion() { return "data"; }

    @Override
    public String safe() {
        return System.getProperty("java.io.tmpdir");
    }

    public boolean copyable(){ return true; }

    @Override
    public boolean readOnly(){ return false; }
}
