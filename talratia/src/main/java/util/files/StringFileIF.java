package util.files;

import java.io.IOException;
import java.util.List;

/**
 * A simple interface that characterises a requested read or 
 * write access to a file of strings.
 */
public interface StringFileIF
{
  boolean contains(String string);
  void add(String string);
  void write(boolean append) throws IOException;
  void read() throws IOException;
  List<String> buffer();
  /**
   * Matches File.delete so StringFile satisfies it through inheritance.
   */
  boolean delete();
}
