package talratia.exception;

import java.util.SortedSet;
import java.util.TreeSet;

import util.exceptions.ExceptionInfo;
import util.exceptions.Informative;

/**
 * An exception that carries a sorted set of additional information elements.
 */
public class DomException extends Exception implements Informative {

	private final SortedSet<ExceptionInfo> info = new TreeSet<ExceptionInfo>();

	/**
	 * An Exception with an empty message.
	 */
	public DomException() {
		// The no-argument form has an empty message, not a null one.
		this("");
	}

	/**
	 * An ordinary Exception in Talratia.
	 * @param S
	 */
	public DomException(String S) {
		super(S);
	}
	/**
	 * An ordinary Exception in Talratia.
	 * @param S
	 * @param ex
	 */
	public DomException(String S, Throwable ex) {
		super(S,ex);
	}
        
	/**
	 * An Exception with an empty message and a cause.
	 * @param cause
	 */
	public DomException(Throwable cause) {
		this("", cause);
	}
	/**
   * An ordinary Exception in Talratia.
   * @param message the message of the exception
   * @param elements the additional information elements
   */
  public DomException(String message, ExceptionInfo... elements) {
    this(message);
    // Every element is added to a TreeSet, so duplicates compared equal are merged and they must
    // be comparable.
    info.clear();
    // Copy to create a defensive list.
    for (ExceptionInfo elem : elements) {
      info.add(elem);
    }
  }

  /**
   * @return the info
   */
  @Override
  public SortedSet<ExceptionInfo> info() {
    // The live set is returned, so callers can change this exception's info.
    return info;
  }

  /**
   * @return the show
   */
  @Override
  public boolean report() {
    return true;
  }

  @Override
  public String toHTML() {
    StringBuilder message = new StringBuilder();
    message.append(getMessage());
    // The message comes first, followed by the info elements rendered as HTML.
    message.append(ExceptionInfo.toHTML(info));
    return message.toString();
  }
}
