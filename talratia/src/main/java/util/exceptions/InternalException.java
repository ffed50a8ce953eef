package util.exceptions;

import java.util.SortedSet;
import java.util.TreeSet;

/**
 * This exception is of internal nature.<p>
 * 
 * Examples: null pointers, not initialized state variables, internal
 * inconsistencies.<p>
 * 
 * When verification is done, it can be easily identified, whether exception
 * handling was done in the first place or not.
 */
public class InternalException extends RuntimeException implements Informative
{
  /**
   * TreeSet uses compareTo, so at most one Cause, one Interpretation and one Hint survive.
   */
  private final SortedSet<ExceptionInfo> info = new TreeSet<ExceptionInfo>();

  public InternalException() { super(); }

  public InternalException(String message) { super(message); }

  public InternalException(String message, Throwable cause)
  { super(message, cause); }

  public InternalException(Throwable ex) { super(ex); }

  public InternalException(String msg, ExceptionInfo... list)
  { 
    this(msg); 
    // The set is still empty after this(msg); the clear keeps the set holding only the given list.
    info.clear();
    // A later element with the same importance as an earlier one is dropped.
    for (ExceptionInfo elem: list) info.add(elem);
  }

  public InternalException(Throwable ex, ExceptionInfo... list)
  { 
    this(ex); 
    info.clear();
    for (ExceptionInfo elem: list) info.add(elem);
  }

  @Override public SortedSet<ExceptionInfo> info() { return info; }

  /**
   * Always asks for display in a message dialogue.
   */
  @Override public boolean report() { return true; }

  @Override public String toHTML()
  {
    StringBuilder message = new StringBuilder();
    // A null message is appended as the text "null".
    message.append(getMessage());
    message.append(ExceptionInfo.toHTML(info));
    return message.toString();
  }
}
