/*
 * Lists the variables of a text data file from its header line. The constructor reads the first
 * line, and init runs a Creator in the background that splits that line with a QuoteScanner. Each
 * token becomes one entry with an empty label and numerical type; TextVariables later switches a
 * variable to character when its values are quoted.
 */
package talratia.data.imported;

import talratia.data.parsers.QuoteScanner;
import talratia.data.parsers.SasType;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import util.concurrent.Background;
import util.concurrent.GuardedBy;

/**
 * List of names, labels, and types of the variables of the text file.
 */
public class TextContents extends Contents {
    private final File data;
    @GuardedBy("this") private String nameList;
    
public TextContents(File data) {
    this.data = data;
    // Only the first line is read; an I/O failure is logged and leaves nameList null.
    try { nameList = new RandomAccessFile(data, "r").readLine();
    } catch (IOException ex) { Logger.getLogger(TextContents.class.getName()).
            log(Level.SEVERE, "I/O exception in importing " + data.getName(), ex); 
    }
}

@Override protected String title() { return "Text data set '" + data.getName() + "'"; }

@Override
protected Future<List<ContentEntry>> init() { return Background.submit(new Creator()); }

private class Creator implements Callable<List<ContentEntry>> {
    @Override
    public List<ContentEntry> call() { List<ContentEntry> list = new ArrayList<ContentEntry>();
        QuoteScanner scanner = new QuoteScanner(new Scanner(nameList));
        if (scanner != null) {
            while (scanner.hasNext())
                list.add(new ContentEntry(scanner.next(), "", SasType.NUMERICAL));
        }
        return list;
    }
}

}
