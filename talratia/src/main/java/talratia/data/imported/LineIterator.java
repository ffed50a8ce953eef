/*
 * Reads a text file one line at a time as an iterator. hasNext reads ahead and closes the reader
 * at end of file, and next hands back that line.
 */
package talratia.data.imported;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Iterates file lines
 */
class LineIterator implements Iterator<String> {

  private LineNumberReader reader;
  private String next;

  public LineIterator(File file) {
    try {
      reader = new LineNumberReader(new FileReader(file));
    } catch (FileNotFoundException ex) {
      Logger.getLogger(TextVariables.class.getName()).log(Level.SEVERE, null, ex);
    }
  }

  public synchronized void close() {
    try {
      reader.close();
    } catch (IOException ex) {
      Logger.getLogger(LineIterator.class.getName()).log(Level.SEVERE, null, ex);
    }
  }

  @Override
  public synchronized boolean hasNext() {
    try {
      // Each hasNext call consumes a line, so callers must pair every hasNext with exactly one
      // next; next only returns the line read here.
      next = reader.readLine();
      if(next == null)
        reader.close();
      return next != null;
    } catch (IOException ex) {
      Logger.getLogger(TextVariables.class.getName()).log(Level.SEVERE, null, ex);
    }
    // A read error ends the iteration, as if the file had ended.
    return false;
  }

  @Override
  public synchronized String next() {
    return next;
  }

  @Override
  public synchronized void remove() {
    throw new UnsupportedOperationException("Not supported yet.");
  }
}
