/*
 * Holds one variable as a file of fixed-width records, one per observation, and reads single
 * values by position. createBy pads every value with spaces to the longest length and adds a line
 * separator, so record i starts at byte i times recordLength. read opens an existing file and
 * derives the record length from its first line. elem and the iterator seek to that offset on a
 * shared RandomAccessFile, and the parser chosen from the SAS type turns a line into a Number.
 */
package talratia.data.imported;

import talratia.data.parsers.DomParser;
import talratia.data.parsers.ParsingNumbers;
import talratia.data.parsers.ParsingStrategy;
import talratia.data.parsers.ParsingStrings;
import talratia.data.parsers.ParsingUnknown;
import talratia.data.parsers.SasType;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import util.concurrent.GuardedBy;
import util.exceptions.InternalException;

/**
 * One variable.
 *
 * The file has a line for each observation.
 * 
 */
public final class VariableFile implements VariableFileIF, Serializable {
    private final String name;
    private final File file;
    private final SasType type;
    /**
     * Multiplying an index by recordLength gives a record's byte offset; this relies on one byte
     * per character and on the platform line separator.
     */
    @GuardedBy("this") private int recordLength; // length of record inclusive line terminator.
    /**
     * Transient, so it is null after deserialization.
     */
    @GuardedBy("this") private transient RandomAccessFile randomAccess;
    private final DomParser parser;
    public static final long serialVersionUID = 190308L;
    
private VariableFile(String name, File file, SasType type) throws FileNotFoundException { 
  this.name = name;
  this.file = file;
  this.type = type;  
  // The file is opened only if it already exists; createBy opens it after writing.
  if (file.exists()) randomAccess = new RandomAccessFile(file, "r");
  parser = parser();
}

/**
 * Counts characters up to the first line break. For a first line "12  " of four characters the
 * loop runs five times, so recordLength is 5 - 1 plus the separator length: 5 with a one-character
 * separator and 6 with a two-character separator.
 */
public static VariableFile read(String name, File file, SasType type) throws FileNotFoundException { 
  try { VariableFile varFile = new VariableFile(name, file, type);
      FileReader reader = new FileReader(file); int len = 0; int c = ' ';
      while (c != '\n' && c != '\r' && c != -1) { c = reader.read(); len++; }
      varFile.recordLength = len - 1 + System.getProperty("line.separator").length();
      reader.close();
      return varFile;
  } catch (IOException ex) { Logger.getLogger(VariableFile.class.getName()).
        log(Level.SEVERE, null, ex); return null; }
}

@Override
public String fileName() { return file.getName(); }

@Override
public void delete() { 
  try { if (randomAccess != null) randomAccess.close();
        file.delete(); file.deleteOnExit(); } 
  catch (IOException ex) { Logger.getLogger(VariableFile.class.getName()).
        log(Level.SEVERE, null, ex); }
}

@Override
public void close() { if (randomAccess != null) 
  try { randomAccess.close(); } catch (IOException ex) { 
      Logger.getLogger(VariableFile.class.getName()).log(Level.SEVERE, null, ex); } 
}

@Override
public String nameString() { return name; }

private DomParser parser() {
    ParsingStrategy strategy = null;
    // NUMERICAL and CHARACTER select number and string parsing; any other type falls back to
    // ParsingUnknown.
    switch (type()) { 
      case NUMERICAL : strategy = new ParsingNumbers(); break;
      case CHARACTER : strategy = new ParsingStrings(); break;
      default        : strategy = new ParsingUnknown(); break;
    }
    return new DomParser(strategy);
}

@Override
public SasType type() { return type; }

/** 
* Creates a data file. 
*/
static public synchronized VariableFile 
                 createBy(String name, int maxlength, 
                                                      final Iterator<String> iterator, final File file, SasType type) throws FileNotFoundException {
    // Example: with maxlength 3, the values "7" and "123" are written as "7  " and "123", each
    // followed by newLine, so recordLength is 3 plus the separator length. The method is
    // synchronized on the class, so only one file is written at a time.
    VariableFile varFile = new VariableFile(name, file, type);
    varFile.recordLength = maxlength + System.getProperty("line.separator").length();        
    FileWriter delegate; 
    BufferedWriter writer;
    try { delegate = new FileWriter(file);
          writer = new BufferedWriter(delegate);
    } catch (IOException ex) { ErrorLogger.log("Cannot write to a data file", ex);
                                                      throw new DontContinueException(); }
    try { while (iterator.hasNext()) { StringBuilder builder = new StringBuilder(iterator.next());
                                                         while (builder.length() < maxlength) builder.append(" ");
                                                         writer.write(builder.toString());
                                                         writer.newLine(); }                           
                 writer.flush();
    } catch (IOException ex) { ErrorLogger.log("File writing fails ", ex);
                                                   throw new DontContinueException();
    } finally { try { delegate.close(); writer.close(); } catch (IOException ex) { ErrorLogger.log("File not closed ", ex); } }
    // Reopening for reading after the writer is done is what gives elem and the iterator access to
    // the file.
    varFile.randomAccess = new RandomAccessFile(file, "r");
    return varFile;
}

@Override
public boolean hasFile() { return file != null; }

@Override
public synchronized Number elem(int index) {
    Number read = null;
    try { String line = null; // use good old-fashioned line reader
        randomAccess.seek((long) index * recordLength);
        line = randomAccess.readLine();
        if (line == null) { read = 0; throw new InternalException("Value of " + name + " not found from file " + file); }
        read = parser.parse(line);
    } catch (IOException ex) { Logger.getLogger(VariableFile.class.getName()).log(Level.SEVERE, null, ex); }     
    return read;
}

@Override
public Iterator<String> iterator() {
    // Each iterator keeps its own position starting at record zero and seeks before every read, so
    // it does not depend on where the shared file pointer was left.
    return new Iterator<String>() { int read = 0;
        @Override
        public synchronized boolean hasNext() {
            try {
                return (long) read * recordLength < randomAccess.length(); 
            } catch (IOException ex) { Logger.getLogger(VariableFile.class.getName()).log(Level.SEVERE, null, ex); return false; }
        }
        @Override
        public synchronized String next() { try { randomAccess.seek((long) read * recordLength);
            String line = randomAccess.readLine();
            read++;
            return line; }
            catch (IOException ex) { Logger.getLogger(VariableFile.class.getName()).log(Level.SEVERE, null, ex); return ""; }
        } 
        @Override
        public void remove() { throw new UnsupportedOperationException("Not supported yet."); }
    };
}
    
/**
 * Derived from the file length: a 30-byte file with recordLength 6 gives 5 observations.
 */
@Override
public int number_of_lines() { return (int) (file.length() / recordLength); }
    
}
