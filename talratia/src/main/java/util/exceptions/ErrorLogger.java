/*
 * Forwards error messages to one shared static Logger installed through set; until a logger is
 * set, every log call and addHandler does nothing, and get returns null.
 */
package util.exceptions;

import java.io.Serializable;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Delegating error messages to internal logger.
 */
public class ErrorLogger implements Serializable
{
  private static Logger logger = null;

  public static void set(Logger outsideLogger) { logger = outsideLogger; }

  public static void log(Level level, String msg, Throwable ex)
  {
    if (logger != null)
    {
      logger.log(level, msg, ex);
    }
  }

  /**
   * Defaults to SEVERE; the one-argument form below also passes an empty message.
   */
  public static void log(String msg, Throwable ex)
  {
    log(Level.SEVERE, msg, ex);
  }

  public static void log(Throwable ex)
  {
    log(Level.SEVERE, "", ex);
  }

  public static void addHandler(Handler handler)
  {
    if (logger != null) logger.addHandler(handler);
  }

  public static Logger get() { return logger; }
}
