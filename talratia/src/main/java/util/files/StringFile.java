/*
 * Keeps an in-memory buffer of strings tied to a file path: add appends entries, write flushes
 * them one per line and empties the buffer, read replaces the buffer with the file's
 * whitespace-separated tokens, and contains searches the buffer. The methods that touch the buffer
 * are synchronized on the instance.
 */
package util.files;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import util.concurrent.GuardedBy;

/**
 * A file with a buffer of {@link String} objects. Writing puts each
 * buffered string on its own line; reading fills the buffer with
 * whitespace separated tokens.
 */
public class StringFile extends File implements StringFileIF
{
// ==============================================================================
// Variables
// ==============================================================================
  @GuardedBy("this") private final List<String> list = new ArrayList<String>();
  private static final String nl = System.getProperty("line.separator");

// ==============================================================================
// Standard life-cycle
// ==============================================================================
  public StringFile(File file) throws IOException
  { 
    // Stores the canonical path, so a relative file is resolved against the current directory at
    // construction; getCanonicalPath may throw IOException.
    super(file.getCanonicalPath());
  }

  public StringFile(String path) throws IOException { super(path); }

  public StringFile(String parent, String child) throws IOException
  { super(parent, child); }

  public StringFile(File parent, String child) throws IOException
  { super(parent, child); }

  @Override public synchronized boolean contains(String string)
  {
    boolean found = false;
    found = list.contains(string);
    if (!found)
    {
      // Falls back to a substring search over the entries joined with leading spaces, so a string
      // spanning two entries is found, e.g. entries "a" and "b" give " a b", where "a b" matches.
      if (string != null)
      {
        StringBuilder wholeString = new StringBuilder();
        for (String elem : list)
        {
          wholeString.append(" ");
          wholeString.append(elem);
        }
        found = (wholeString.indexOf(string) != -1);
      }
    }
    return found;
  }

  @Override public synchronized void add(String string) { list.add(string); }

  @Override public synchronized void write(boolean append) throws IOException
  {
    if (!exists()) createNewFile();
    FileWriter writer = null;
    writer = new FileWriter(this,append);
    try
    {
      for (String string: list)
      {
        writer.write(string); writer.write(nl);
      }
    }
    finally
    {
      writer.close();
    }
    // Only reached if writing succeeded; on an IOException the buffer keeps its entries.
    list.clear(); // remove everything that has already been written to file
  }

  @Override public synchronized void read() throws IOException
  {
    // Clears first so the buffer holds only the file's current tokens; a missing file then throws
    // FileNotFoundException with the buffer left empty.
    list.clear(); // no double entries
    Scanner scanner = new Scanner(this); // TODO: BufferedScanner
    while (scanner.hasNext()) list.add(scanner.next());
    scanner.close();
  }

  @Override public synchronized List<String> buffer()
  { return Collections.unmodifiableList(list); }


// ==============================================================================
  public boolean createNewFileWithDir() throws IOException
  {
    return Files.createNewFileWithDir(this);
  }
}
