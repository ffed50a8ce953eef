package talratia.data.imported;

import talratia.directory.Data;
import talratia.directory.Tmp;
import talratia.exception.DomException;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import util.concurrent.GuardedBy;
import util.contract.PostCondition;
import util.exceptions.InternalException;
import util.lists.Finder;

/**
 * List of variables opened from a stored file.
 * A variable is a list of entries in a separate file.
 * A variable can be  numerical or character.
 *
 * This variable should be created using a two-step process.
 * First, the list is constructed.
 * Second, the method create actually creates the files; that can throw
 * DomException if variables have different lengths.
 */
abstract public class VariableFileList extends AbstractList<VariableFileIF> implements Serializable { 
    private final File original;
    private final File folder;
    @GuardedBy("this") private final List<VariableFileIF> results;
    @GuardedBy("this") private final Map<String,File> files;
    private final ContentsIF contents;

/**
 * Creates a new output folder at once; the variable files are made later by create().
 */
public VariableFileList(File data, ContentsIF contents) throws IOException { 
    this.original = data; this.contents = contents;
    this.results = new ArrayList<VariableFileIF>();
    this.files = new HashMap<String,File>();
    this.folder = createFolder();
}

public File folder() { return folder; }

/** Hook for specialising creation of the data files for selected variables.
 *  Create corresponding VariableFile objects.
 */
abstract public List<VariableFileIF> create(File folder, ContentsIF contents) 
                                throws IOException, DomException;

/** Creates the data files for selected variables.
 *  Create an associated list of VariableFile objects.
 */
public boolean create() throws IOException, DomException {
    synchronized (this) {
        // Empty files must exist and be registered before the subclass hook fills them, since
        // file(String) looks them up.
        createFiles(contents);
        results.addAll(create(folder, contents));
    }
    return true;
}

private void createFiles(ContentsIF contents) throws IOException {
    for (String name : contents.includedVariables()) {
        File file = file(folder, name);
        if (file.exists()) file.delete();
        if (!file.createNewFile()) { ErrorLogger.log("File for variable " + 
                                            name + " was not created"); 
                                                     throw new DontContinueException(); }
        files.put(name, file);
    }
}

private File createFolder() { String name = original.getName();
    // Only the text before the first dot is kept, so "a.b.sas7bdat" becomes "a".
    if (name.contains(".")) { name = name.split(Pattern.quote("."))[0]; }
    File folder;
    try { final String origName = name;
      folder = Data.get().subdir(name);
      int ind = 0;
      while (folder.exists()) { name = origName + "." + (++ind);
                                            folder = Data.get().subdir(name); }
      PostCondition.checkR(!folder.exists(), "File exists");
    } catch (Exception ex) { throw new InternalException(ex); }
    if (!folder.exists()) folder.mkdirs();
    if (!folder.isDirectory()) throw new InternalException("not directory:" + folder);    
    return folder;
}

/**
 * Rejects variable names that would resolve outside parent, such as names containing "..".
 */
protected File file(File parent, String variableName) throws IOException {
    File file = new File(parent, variableName + ".txt");
    if (!isWithin(parent, file)) 
        throw new IOException("Invalid variable name: " + variableName);
    return file;
}

/**
 * Compares canonical paths so that symbolic links and ".." parts are resolved before the check.
 */
private static boolean isWithin(File base, File file) throws IOException {
    File root = base.getCanonicalFile();
    for (File p = file.getCanonicalFile().getParentFile(); p != null; p = p.getParentFile())
        if (p.equals(root)) return true;
    return false;
}

/** main method for locating the treated files. */
synchronized public File file(String variable) { return files.get(variable); }

synchronized public File temporaryFile(String variable) { 
    try { Tmp tmp = new Tmp();
        File file = tmp.file(variable);
        if (!isWithin(tmp.dir(), file)) { ErrorLogger.log("Invalid variable name: " + variable);
                                          throw new DontContinueException(); }
        return file; 
    } catch (IOException ex) { Logger.getLogger(VariableFileList.class.getName()).
            log(Level.SEVERE, null, ex); }
    // Returns null only after an IOException has been logged.
    return null;
}

synchronized public VariableFileIF get(String name) {return new Finder<VariableFileIF>(results).findUniqueNamed(name); }

@Override
synchronized public VariableFileIF get(int index) { return results.get(index); }

@Override
synchronized public int size() { return results.size(); }

}
