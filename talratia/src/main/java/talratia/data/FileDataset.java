package talratia.data;

import talratia.data.imported.OriginalDatasetIF;
import talratia.data.imported.VariableFile;
import talratia.data.imported.VariableFileIF;
import talratia.data.parsers.SasType;
import talratia.exception.DomException;
import talratia.exception.ErrorLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import matrix.BaseVec;

import util.contract.N0;

/**
 * A dataset that is associated with a set of files on disk.
 *
 */
public class FileDataset extends Dataset implements FileDatasetIF {

    @N0
    private final String originalFilePath;
    @N0
    private final File folder;
    public static final String SUFFIX = ".txt";
    private final List<VariableFileIF> variableFiles;

    /**
     * Create a dataset from the variable files of the imported original
     * @param original
     */
    public FileDataset(final OriginalDatasetIF original) throws IOException,
                                                                DomException {
        folder = original.folder();
        setName(folder.getName());
        originalFilePath = original.file().getAbsolutePath();
        /*
         * Create a variable for each variable file. Keep track of the
         * variable files as long as the Dataset lives.
         */
        variableFiles = new ArrayList<VariableFileIF>();
        // Any failure while reading a variable makes the whole set fail, after it has been deleted
        // again.
        boolean deleteAtOnce = false;
        try {
            for (final VariableFileIF vfile : original.data()) {
                final DataVariable var = new DataVariable(vfile);
                variableFiles.add(vfile);
                super.add(var);
            }
        } catch (final IOException ex) {
            ErrorLogger.log("Data could not be imported", ex);
            deleteAtOnce = true;
        } catch (final DomException ex) {
            ErrorLogger.log("Data could not be imported", ex);
            deleteAtOnce = true;
        }

        if (deleteAtOnce) {
            // Removes the folder and files loaded so far before the exception reaches the caller.
            this.delete();
            throw new DomException("Data not created");
        }
    }

    /**
     * create a dataSet from a the files in the argument folder
     * @param directory from which the data files are read. all data files should be decodable.
     */
    public FileDataset(File directory) throws FileNotFoundException, IOException {
        setName(directory.getName());
        originalFilePath = "unknown";
        this.folder = directory;
        variableFiles = new ArrayList<VariableFileIF>();
        for (File varFile : directory.listFiles()) {
            // The variable name is the file name cut at the first ".txt".
            String varName = varFile.getName().split(Pattern.quote(SUFFIX))[0];
            // Every file is read as numerical.
            SasType type = SasType.NUMERICAL;
            VariableFile vf = VariableFile.read(varName, varFile, type);
            this.variableFiles.add(vf);

            DataVariable var = new DataVariable(vf);
            super.add(var);
        }
    }

    @Override
    public File folder() {
        return folder;
    }

    @Override
    public String originalFilePath() {
        return originalFilePath;
    }

    /*
     * Method that removes this Dataset from the system.
     */
    @Override
    public final boolean delete() {
        boolean deleted = true;
        if (folder != null) {
            // Files are closed before they are deleted, because open files may not be deletable.
            for (final VariableFileIF varFile : variableFiles) {
                varFile.close();
            }
//Then delete all files:
            final File[] files = folder.listFiles();
            if (files != null) {
                for (final File file : files) {
                    try {
                        // Each file's contents are replaced by a single zero character before
                        // deletion.
                        final FileWriter writer = new FileWriter(file);
                        writer.write((char) 0);
                        writer.close();
                    } catch (IOException ex) {
                        Logger.getLogger(FileDataset.class.getName()).log(
                                Level.SEVERE, null, ex);
                    }
                    if (!file.delete()) {
                        // If the file cannot be deleted now, it is deleted when the JVM exits.
                        file.deleteOnExit();
                    }
                }
            }
            // The folder is deleted only after the files inside it; if that fails, deleteOnExit is
            // the fallback.
            deleted &= folder.delete();
            folder.deleteOnExit();
        }
        deleted &= super.delete();

        return deleted;
    }

    @Override
    public boolean remove(String name) {
        // Taken before super.remove, because afterwards the variable can no longer be found. A
        // variable that is not a DataVariable, such as one given to addAll, has only its file.
        final BaseVec found = variable(name);
        final DataVariable var = found instanceof DataVariable ? DataVariable.class.cast(found) : null;
        final boolean removed = super.remove(name);
        if (removed) {
            if (var != null) {
                var.delete(this);
            } else {
                new File(folder, name + SUFFIX).delete();
            }
        }
        return removed;
    }

    @Override
    public void renameVariable(String oldName, String newName) {
        super.renameVariable(oldName, newName);
    }

    @Override
    public boolean equals(Object arg) {
        return super.equals(arg);
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public void addAll(List<BaseVec> vars) {
        super.addAll(vars);
        for (BaseVec var : vars){
            if (variable(var.nameString()) != var) {
                continue;
            }
            final List<String> values = new ArrayList<String>();
            // Widest decimal text of all values, at least 1, used as the field width in the new
            // file.
            int maxlen = 1;
            for (int k = 0; k < var.dim(); k++) {
                String elem = Double.toString(var.elem(k));
                maxlen = Math.max(maxlen, elem.length());
                values.add(elem);

            }
            try {
                // A file is written for every variable that addAll added; skipped duplicates get
                // none.
                File file = new File(folder, var.nameString() + SUFFIX);
                VariableFile.createBy(var.nameString(), maxlen, values.
                        iterator(), file, SasType.NUMERICAL);
            } catch (FileNotFoundException ex) {
                Logger.getLogger(FileDataset.class.getName()).log(Level.SEVERE,
                                                                  null, ex);
            }
        }
    }
}
