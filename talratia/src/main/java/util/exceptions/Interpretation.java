package util.exceptions;

/**
 * An interpretation is a specific view on the cause.
 */
public class Interpretation extends ExceptionInfo
{
  public Interpretation(String message) { super(message); }

  /**
   * Sorted between Cause (1) and Hint (4).
   */
  @Override public int importance() { return 3;}
}
