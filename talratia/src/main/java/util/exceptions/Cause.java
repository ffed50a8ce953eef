package util.exceptions;

/**
 * A pointer to some internal or external problem.
 */
public class Cause extends ExceptionInfo
{
  /**
   * Importance 1 sorts a Cause before Interpretation (3) and Hint (4) in a sorted set.
   */
  public Cause(String message) { super(message); }

  /**
   * Keeps only the throwable's message; a throwable without a message gives a Cause whose toString
   * is empty.
   */
  public Cause(Throwable ex) { super(ex.getMessage()); }

  @Override public int importance() { return 1;}

}
