/*
 * Directory for error logs, the "errors" subfolder of the main folder. Its fallback is the system
 * temporary directory, and readOnly() returning false leaves existing log files writable.
 */
package talratia.directory;

import java.io.IOException;

public class Errors extends Directory{
    public Errors() throws IOException {
    }

    @Override
    public String description() { return "Error logs"; }

    @Override
    public String dialogTitle() {
        return "Directory for Error Logs";
    }

    @Override
    public String parent() { return new Home().dir().getAbsolutePath(); }

    @Override
    public String suggestion() { return "errors"; }

    @Override
    public String safe() {
        return System.getProperty("java.io.tmpdir");
    }

    @Override
    public boolean readOnly(){ return false; }
}
