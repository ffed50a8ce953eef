package util.exceptions;

/**
 * The last option on the list is to advice on some action. 
 */
public class Hint extends ExceptionInfo
{
  public Hint(String message) { super(message); }

  /**
   * Highest importance, so hints are listed last.
   */
  @Override public int importance() { return 4;}
}
