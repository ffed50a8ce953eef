package util.exceptions;

/**
 * Nothing happened. This exception can be used as sentinel value.
 */
public class NoException extends RuntimeException
{
  @Override public boolean equals(Object obj)
  {
    boolean equals = (this == obj);
    if (!equals)
    {
      // Any two instances of exactly this class are equal, which makes it usable as a sentinel.
      equals = obj != null && obj.getClass() == getClass();
    }
    return equals;
  }

  /**
   * Constant hash, consistent with all instances being equal.
   */
  @Override public int hashCode() { return 0; }
}
