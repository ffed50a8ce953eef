package util.serialize;

import talratia.exception.ErrorLogger;

import java.io.File;
import java.io.Serializable;

import util.contract.N0;
import util.name.MutablyNamed;
import util.name.NameListener;

/** Changes the file name if an object gets renamed.
 *
 */
public class FileRenamer implements NameListener, Serializable {

    /**
     * Captured once, so later renames stay in the original folder.
     */
    @N0 private final File folder;
    /**
     * Updated after each successful rename, so a later rename starts from the current path.
     */
    @N0 private File file;
    @N0 private final ObjectFileNamingStrategy strategy;

    /** Ctor.
     * @param file may exist or not
     * @param strategy not null
     */
    public FileRenamer(File file, ObjectFileNamingStrategy strategy) {
        this.folder = file.getParentFile();
        this.file = file;
        this.strategy = strategy;
    }

    @Override
    public void nameChanged(MutablyNamed named) {
        String newShortName = named.name().toShortString();
        String newFileName = strategy.newName(newShortName);
        File newFile = new File(folder, newFileName);
        // Renaming onto itself is skipped. An existing file under the new name is kept, and the
        // rename is then not made.
        if( ! file.equals(newFile)) {
            boolean renamed = ! newFile.exists() && file.renameTo(newFile);
            // A failed rename is only logged; the listener does not report failure to the caller.
            if ( ! renamed) ErrorLogger.get().info("File name not changed to " + newFile);
            else file = newFile;
        }
    }
}
