/*
 * Lists the variables of a SAS data set by generating a SAS program, running it as a SasJob in the
 * background and parsing the text file that program writes. init hands a Creator to Background.
 * The Creator builds the program with code, submits it, waits for its boolean result and then
 * reads name, label and type triples from the output with a QuoteScanner. The temporary directory
 * made in the constructor holds both the output file and the work data sets.
 */
package talratia.data.imported;

import talratia.data.parsers.QuoteScanner;
import talratia.data.parsers.SasType;
import talratia.directory.Tmp;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;
import talratia.sas.SasJob;
import talratia.sas.Suffix;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import util.concurrent.Background;
import util.files.BufferedScanner;
import util.strings.ListSentence;
import util.strings.Strings;

/**
 * List of names, labels, and types of the variables of the SAS file.
 */
public class SasContents extends Contents {
    /**
     * NAME, LABEL and TYPE are the columns of the PROC CONTENTS output data set that the generated
     * program keeps and writes.
     */
    private static final String NAME = "NAME";
    private static final String LABEL = "LABEL";
    private static final String TYPE = "TYPE";
    /**
     * Names of the two work data sets and the output text file in the temporary directory; the
     * generated program deletes both data sets at its end.
     */
    private static final String TMP_DATA = "DomCont";
    private static final String TMP_TEXT = "DomTxt";
    private static final String TMP_FOR_CONTENTS = "DomTmp";
    private final File data;
    private static final int BUFFER = 10000;
    private final Tmp tmpdir;

/**
 * If the temporary directory cannot be created, the failure is logged and the import stops with
 * DontContinueException.
 */
public SasContents(File data) { 
  this.data = data;
  try { tmpdir = new Tmp();
      } catch (IOException ex) { ErrorLogger.log("Temporary directory not found");
          throw new DontContinueException(); }
}
@Override
protected String title() { return "SAS data set '" + shortName(data) + "'"; }

@Override
protected Future<List<ContentEntry>> init() { 
    return Background.submitAndMonitor(new Creator()); }

private class Creator implements Callable<List<ContentEntry>> {
    @Override
    public List<ContentEntry> call() { List<ContentEntry> list = null;
        try { File contFile = tmpdir.file(TMP_TEXT);
            // get blocks until the SAS job ends; a false result is handled like any other failure
            // and ends as DontContinueException.
            if (!new SasJob(code(contFile)).submit().get()) throw new DontContinueException();
            list = readContentsFrom(contFile);
            return list;
        } catch (RuntimeException exr) { ErrorLogger.log("Contents could not be read", exr);
            throw exr;
        } catch (Exception ex) { ErrorLogger.log("Contents could not be read", ex); 
            throw new DontContinueException(); }
    }
}

/**
 * Builds the SAS program one statement per line. PROC CONTENTS writes the variable metadata to a
 * work set, a data step keeps NAME, LABEL and TYPE and writes each row quoted to contFile, and
 * PROC DATASETS removes both work sets.
 */
private String code(File contFile) throws IOException {
    final String q = "'";
    StringBuilder s = new StringBuilder();
    appendRow(s, "libname a " + q + data.getParent() + q);
    appendRow(s, "libname tmp " + q + new Tmp().dir().getAbsolutePath() + q);         
    appendRow(s, "proc contents data=a." + shortName(data) + " out=tmp." + TMP_DATA);
    appendRow(s, "run");
    appendRow(s, "filename f  " + q + contFile.getAbsolutePath() + q);
    appendRow(s, "data tmp." + TMP_FOR_CONTENTS);
    appendRow(s, "set tmp." + TMP_DATA);
    appendRow(s, "keep " + new ListSentence(Arrays.asList(NAME, LABEL, TYPE)).comma(" "));    
    // An empty label is replaced by the variable name so the label column written for the reader
    // is not empty.
    appendRow(s, "if (" + LABEL + "=" + q + q + ") then " + LABEL + "=" + NAME);
    appendRow(s, "file f");
    appendRow(s, "put " + new ListSentence(Arrays.asList(NAME, LABEL, TYPE)).comma("$quote. "));
    appendRow(s, "run");
    appendRow(s, "proc datasets library=tmp");
    appendRow(s, "delete " + TMP_DATA);
    appendRow(s, "delete " + TMP_FOR_CONTENTS);
    appendRow(s, "run");
    return s.toString();
}

/**
 * Ends each statement with a semicolon and the platform line break.
 */
private void appendRow(StringBuilder s, String row) {
    s.append(row); s.append(";"); s.append(Strings.nl());
}

private String shortName(File f) { return Suffix.data().shortName(f); }

/**
 * Reads the tokens three at a time for each variable: name, label, then type. A type of "1" means
 * numerical and any other value means character.
 */
private List<ContentEntry> readContentsFrom(File contTxtFile) throws IOException {
    BufferedScanner fileScanner = new BufferedScanner(contTxtFile, BUFFER);
    QuoteScanner scanner = new QuoteScanner(fileScanner);
    List<ContentEntry> list = new ArrayList<ContentEntry>();
    while (scanner.hasNext()) {
        String name = scanner.next();
        String label = scanner.next();
        boolean numerical = scanner.next().equals("1");
        list.add(new ContentEntry(name, label,  
                numerical ? SasType.NUMERICAL : SasType.CHARACTER));
    }
    fileScanner.close();
    return list;
}

}
