/*
 * Extracts the chosen variables of a SAS data set into one text file per variable. create
 * generates a single data step with datacode and runs it as a SasJob. It then reads each output
 * file line by line to find the longest value and passes the values to VariableFile.createBy,
 * which rewrites the file as fixed-width records. Variable types come from the contents and are
 * fixed at construction.
 */
package talratia.data.imported;

import talratia.data.parsers.SasType;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;
import talratia.sas.SasJob;
import talratia.sas.Suffix;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import util.concurrent.Immutable;

/**
 * List of variables. A variable is a list of entries in a separate file.
 * It can be either numerical or character type.
 */
public class SasVariables extends VariableFileList {
    private final File data;
    @Immutable private final Map<String, SasType> types;

public SasVariables(File data, ContentsIF contents) throws IOException { 
    super(data, contents);
    this.data = data;
    // Types are taken once from the contents and wrapped read-only; datacode and create both look
    // them up by variable name.
    types = Collections.unmodifiableMap(contents.types());
}

@Override
public List<VariableFileIF> create(File parent, ContentsIF contents) {
    boolean success = false;
    List<String> variables = contents.variables();
    List<VariableFileIF> list = new ArrayList<VariableFileIF>();
    // The job result is kept in success and checked after the loop; a false result is logged and
    // ends in DontContinueException.
    try { success = new SasJob(datacode(parent, variables)).submit().get();
        for (String var : variables) { File file = file(parent, var);
            Iterator<String> iterator = new LineIterator(file);
            int len = 0; List<String> elements = new ArrayList<String>();
            while (iterator.hasNext()) { String elem = iterator.next();
                elements.add(elem);
                // len ends as the longest value, so createBy can pad every record to the same
                // width.
                len = Math.max(len, elem.length()); }
            VariableFile varFile = VariableFile.createBy(var, len, elements.iterator(), 
                                                                              file, types.get(var));
            list.add(varFile); }
        if (!success) { ErrorLogger.log("Failed to create data files");
                        throw new DontContinueException(); }
        return list;
    } catch (RuntimeException exr) { throw exr;
    } catch (Exception ex) { ErrorLogger.log("Failed to create data files", ex);
                             throw new DontContinueException(); }
}

/**
 * For each variable it declares a fileref f0, f1 and so on that points to the variable's file
 * under parent, followed by a put statement. Numeric values are written plain and character values
 * with the $quote. format, so one pass of the data step writes one line per observation into every
 * file.
 */
public String datacode(File parent, List<String> variables) throws IOException { 
    final String q = "'"; StringBuilder s = new StringBuilder();
    SasJob.appendRow(s, "libname d " + q + data.getParent() + q);
    SasJob.appendRow(s, "data _null_");
    SasJob.appendRow(s, "set d." + Suffix.data().shortName(data));
    int ind = 0;
    for (String name : variables) { String file = "f" + (ind++);
        SasJob.appendRow(s, "filename " + file + " " + 
                 q + file(parent, name).getAbsolutePath() + q);
        SasJob.appendRow(s, "file " + file);
        if (types.get(name) == SasType.NUMERICAL)
            SasJob.appendRow(s, "put " + name);
        else
            SasJob.appendRow(s, "put " + name + "$quote.");        
    }
    SasJob.appendRow(s, "run ");    
    return s.toString();
}

}
