/*
 * Splits a text data file, read token by token after the header, into one file per included
 * variable. create writes each token to the temporary file of the variable whose turn it is in a
 * rotating order of all variable names, and it tracks the longest value and the line count for
 * each variable. VariableFile.createBy then rewrites each temporary file as fixed-width records
 * into the variable's final file.
 */
package talratia.data.imported;

import talratia.data.parsers.QuoteScanner;
import talratia.data.parsers.SasType;
import talratia.exception.DomException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import util.collections.FrequencyMap;
import util.exceptions.Cause;
import util.lists.Ring;

/**
 * List of variables coming from a text file.
 */
public class TextVariables extends VariableFileList {
    private final File data;

public TextVariables(File data, ContentsIF contents) throws IOException { 
    super(data, contents);
    this.data = data;
}

@Override
public List<VariableFileIF> create(File folder, ContentsIF contents)
    throws FileNotFoundException, IOException, DomException {
    Map<String, SasType> types = contents.types();
    // map to the files containing the variables;
    Map<String, BufferedWriter> writers = new LinkedHashMap<String, BufferedWriter>();
    Map<String, Integer> length = new LinkedHashMap<String, Integer>();
    FrequencyMap<String> linesWritten = new FrequencyMap<String>();
    // Only included variables get writers, counters and lengths; tokens of the other columns are
    // consumed and dropped.
    for (String name : contents.includedVariables()) {
        writers.put(name, new BufferedWriter(new FileWriter(temporaryFile(name))));
        linesWritten.put(name, 0);
        length.put(name, 0); }
    List<VariableFileIF> list = new ArrayList<VariableFileIF>();
    // read data token by token, after skipping the header names:
    Ring<String> nameRing = new Ring<String>(new ArrayList<String>(contents.variables()));
    QuoteScanner scanner = new QuoteScanner(new Scanner(data));
    StringBuilder line = new StringBuilder();
    // Skips the header tokens, one per variable.
    for (int i = 0; i < contents.variables().size(); i++) scanner.next(); 
    while (scanner.hasNext()) { line.setLength(0); String next = scanner.next();
        line.append(next); String var = nameRing.next();
        // A quoted token turns a numerical variable into character; the change is made in the map
        // from contents.types(), and createBy later receives the type from that same map.
        if (scanner.wasInQuotes() && types.get(var) == SasType.NUMERICAL)
            types.put(var, SasType.CHARACTER);
        if (writers.containsKey(var)) { String record = line.toString();
            writers.get(var).write(record);
            int len = Math.max(length.get(var), record.length());
            length.put(var, len);
            writers.get(var).newLine();
            linesWritten.increment(var); }
    }
    // Unequal line counts across the included variables mean the tokens did not fill whole rows;
    // this is reported as a DomException.
    if (!linesWritten.equalFrequencies())
        throw new DomException("Columns of the data set are not equally long",
            new Cause("Number of variables probably wrong"));
    for (String var : contents.includedVariables()) { 
        // Each writer is closed before its temporary file is read back, so all buffered text is on
        // disk.
        writers.get(var).close();
        VariableFile varFile = VariableFile.createBy(var, length.get(var), 
                new LineIterator(temporaryFile(var)), file(var), types.get(var));
        list.add(varFile); }
    return list;
}

}
