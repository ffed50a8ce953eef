package talratia.directory;

import java.io.File;
import java.io.IOException;

public interface DirectoryIF{
    public String description();

    /**
     * @return the directory
     */
    public File dir();

    /**
     * Absolute path of the directory.
     */
    public String value();

   /**
    * Gets a file, by creating it, if necessary.
    * @param name without directory path
    * @return the file located in this directory
    */
    public File file(String name) throws IOException;
}
