package util.exceptions;

import java.util.SortedSet;

/**
 * Sorts out the most important informations. The report at the
 * beginning shall be easily to understand. 
 * Examples: 
 * a) null pointer 
 * b) file not found
 */
public interface Informative
{ 
/**
 * If true, the exception is displayed in a message dialogue. 
 * Otherwise not.
 */
  public boolean report();
  
/**
 * A look at the info gives the broader look at the 
 * event that caused the exception. 
 */
  public SortedSet<ExceptionInfo> info();
 
/**
 * At first, the {@link ExceptionInfo} collection is converted to a
 * &lt;ul&gt;&lt;/ul&gt; container. Then the {@link ExceptionInfo} message text is 
 * converted to a list item.
 * @return the {@link StringBuilder}'s content
 */
  public String toHTML();
}
