package util.exceptions;

import java.util.SortedSet;

/**
 * Information about an exception event. Specifies 
 * the type of information.<p>
 * 
 * The event can be<br>
 * a) an outside problem that cannot be handled by program<p>
 * b) information to the programmer or efficient debugging<p>
 * c) a suggested workaround<p>
 * 
 * ExceptionInfo extends the {@link Comparable} interface.<br>
 * The order is<br>
 * {@link Cause}<br>
 * {@link Interpretation}<br>
 * {@link Hint}<p>
 * 
 * This can be exploited in a {@link SortedSet}.<br>
 * For instance {@link #toHTML(SortedSet)} lists the {@link ExceptionInfo}
 * elements in a sorted manner because the set keeps them sorted.
 */
public abstract class ExceptionInfo implements Comparable<ExceptionInfo>
{
  /**
   * May be null; toString then gives an empty string instead of a prefixed line.
   */
  private final String message;

  /**
   * @param message a freely chosen message text.
   */
  public ExceptionInfo(String message) { this.message = message; }

  /**
   * @return the message prefixed by the class name, or an empty string
   *         if there is no message
   */
  public String toString()
  {
    StringBuilder build = new StringBuilder();
    if (message != null)
    {
      build.append(getClass().getSimpleName());
      build.append(": ");
      build.append(message);
      // Adds a closing period unless the text already ends in "." or "?"; for example "disk full"
      // becomes "Cause: disk full.".
      if (!(message.endsWith(".") || message.endsWith("?"))) build.append(".");
    }
    return build.toString();
  }

/**
 * Subclasses override.
 */
abstract public int importance();

  /**
   * Sign of the importance difference, so Cause (1) < Interpretation (3) < Hint (4).
   */
  public int compareTo(ExceptionInfo other)
  {
    // Equal importance compares as 0, so a TreeSet keeps only the first entry of each subclass.
    return (int)Math.signum(importance() - other.importance());
  }

/**
 * Converts a list of {@link ExceptionInfo} to a HTML list (&lt;ul&gt;&lt;/ul&gt;)
 * @return the {@link StringBuilder}'s content
 */
  public static String toHTML(SortedSet<ExceptionInfo> list)
  {
    StringBuilder message = new StringBuilder();
    // An empty set gives an empty string rather than an empty list tag.
    if (list.size() > 0)
    {
      message.append("<ul>");
      for (ExceptionInfo elem: list)
      {
        message.append("<li>");
        message.append(elem.toString());
        message.append("</li>");
      }
      message.append("</ul>");
    }
    return message.toString();
  }
}
