package util.exceptions;

/**
 * Not a checked exception. This way, lots of caller functions with
 * try-catch headers can be avoided.
 */
public class UtilRuntimeException extends RuntimeException
{
  /**
   * Unchecked, so callers need no throws clause.
   */
  public UtilRuntimeException() { super(); }

  public UtilRuntimeException(Throwable ex) { super(ex); }

  public UtilRuntimeException(String message) { super(message); }
}
