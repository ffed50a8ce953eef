package talratia.exception;

import talratia.directory.Errors;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Scanner;
import java.util.logging.Filter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import util.exceptions.Cause;
import util.exceptions.Informative;
import util.exceptions.InternalException;
import util.files.StringFile;
import util.files.StringFileIF;

/**
 * Writes severe errors as HTML to the error file.
 */
public class ErrorFileHandler extends Handler {

  /**
   * The file that error messages are written to
   */
  private final StringFileIF file = new StringFile(new Errors().file("Talratia.errors.htm"));

  /**
   * A log file handler
   * 
   * @throws IOException
   */
  public ErrorFileHandler() throws IOException {
    Filter filter = new SevereFilter();
    setFilter(filter);
  }

  /**
   * The lowest level that is always logged
   */
  private Level defaultLevel() {
    return Level.SEVERE;
  }

  private class SevereFilter implements Filter {

    @Override
    public boolean isLoggable(LogRecord record) {
      // A record is written if it is SEVERE or carries a RuntimeException or Error.
      boolean loggable = record.getLevel().intValue() >= defaultLevel().intValue();
      Throwable exception = record.getThrown();
      if (exception != null) {
        loggable |=
            (exception instanceof RuntimeException)
                || (exception instanceof Error);
        // A DontContinueException anywhere in the cause chain vetoes writing, whatever the level.
        for (Throwable ex = exception; ex != null; ex = ex.getCause()) {
          if (ex instanceof DontContinueException) {
            loggable = false;
          }
        }
        if (exception instanceof Informative) {
          // An Informative exception can still block writing by returning false from report().
          loggable &= ((Informative) exception).report();
        }
      }
      return loggable;
    }
  }

  /**
   * @return the log
   */
  public StringFileIF file() {
    return file;
  }

  @SuppressWarnings("boxing")
  @Override
  public void publish(LogRecord record) {
    // The filter is applied again here, so publish() checks it even when called directly.
    if (getFilter().isLoggable(record)) {
      StringWriter swriter = new StringWriter();
      swriter.write("<HTML> ");
      addHeader(swriter, record);
      addUserInformation(swriter);
      swriter.write("<br><b>");
      swriter.write(record.getMessage());
      swriter.write("</b><br>");
      addException(swriter, record);
      swriter.write(" </HTML> ");
      try {
        file.add(swriter.toString());
        // Each record is added to the file and written out at once, so one record is on disk
        // before the next arrives.
        file.write(true);
      } catch (IOException ex) {
        throw new InternalException(ex, new Cause("Could not write error message"));
      }
    }
  }

  /**
   * A header of the error message with the level and the string
   * "error in Talratia"
   * 
   * @param swriter
   * @param record
   * @require swriter != null && record != null
   */
  private void addHeader(StringWriter swriter, LogRecord record) {
    // Produce a small header
    swriter.write("<h2> ");
    swriter.write(record.getLevel().toString());
    swriter.write(" error in Talratia");
    swriter.write(" </h2> ");
  }

  /**
   * Add the user name, OS name and time
   * 
   * @param swriter
   */
  private void addUserInformation(StringWriter swriter) {
    swriter.write(System.getProperty("user.name"));
    swriter.write(" on ");
    swriter.write(System.getProperty("os.name"));
    swriter.write(" at ");
    swriter.write((new Date().toString()));
    swriter.write(". ");
  }

  /**
   * Add the message and the stack trace of the exception.
   * 
   * @param swriter
   *          The string writer to write to
   * @param record
   *          The record to used
   */
  @SuppressWarnings("boxing")
  private void addException(StringWriter swriter, LogRecord record) {
    Throwable exception = record.getThrown();
    if (exception != null) {
      if (exception instanceof Informative) {
        swriter.write(((Informative) exception).toHTML());
      } else {
        swriter.write(exception.getMessage());
      }

      swriter.write("<br> ");
      StringWriter stackWriter = new StringWriter();
      exception.printStackTrace((new PrintWriter(stackWriter)));

      Scanner scanner = new Scanner(stackWriter.toString());
      // Splitting on "at " puts each stack frame on its own HTML line; any "at " inside message
      // text splits there too.
      scanner.useDelimiter("at ");
      swriter.write("<br>");
      while (scanner.hasNext()) {
        swriter.write(scanner.next());
        swriter.write("<br>");
      }
      swriter.write("<p> ");
    }
  }

  @Override
  public void flush() {
    // No-op
  }

  @Override
  public void close() throws SecurityException {
    // No-op
  }

}
