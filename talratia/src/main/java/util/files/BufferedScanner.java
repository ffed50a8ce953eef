package util.files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.Reader;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Scanner;

import util.exceptions.InternalException;

/**
 * A {@link Scanner} reading a file through a buffered channel.<br>
 * An interface that is compatible to {@link Scanner} was added.
 */
public class BufferedScanner implements Iterator<String>
{
  private final Scanner scanner;

/**
 * @param file File to parse; a missing file yields an empty scanner
 * @param minBufferSize minimum buffer size of the reader
 */
  public BufferedScanner(File file, int minBufferSize)
  {
    // Checked before opening so a null file never reaches FileInputStream.
    if (file == null) throw new InternalException("null file");

    Scanner scanner_ = null;
    try
    {
      FileInputStream stream = new FileInputStream(file);
      ReadableByteChannel channel = Channels.newChannel(stream);
      // Decodes with the platform default charset, so the result depends on the machine.
      Charset charSet = Charset.defaultCharset();
      CharsetDecoder decoder = charSet.newDecoder();
      Reader reader = Channels.newReader(channel, decoder, minBufferSize);
      scanner_ = new Scanner(reader);
    }
    catch (FileNotFoundException ex)
    {
      // A missing file is not an error here; the iterator is simply empty.
      scanner_ = new Scanner("");
    }
    scanner = scanner_;
  }

  @Override public boolean hasNext() { return scanner.hasNext(); }

  @Override public String next()
  {
    // Follows the Iterator contract instead of the Scanner exception.
    if (!hasNext()) throw new NoSuchElementException();
    return scanner.next();
  }

  public void close() { scanner.close(); }

  /**
   * Read only; removal is not supported.
   */
  @Override public void remove() { throw new UnsupportedOperationException(); }
}
