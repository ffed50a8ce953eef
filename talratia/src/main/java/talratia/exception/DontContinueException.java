package talratia.exception;

import util.exceptions.Informative;
import util.exceptions.InternalException;

/**
 * An exception that is not reported to the user and stops the current job.
 */
public class DontContinueException extends InternalException implements
		Informative {
    
	/** An exception that did not specify a cause and did not report it.
	 */
	public DontContinueException() {
		super();
	}
	/**
	 * An instance of this class need not report its toString(), nor put the 
	 * stack trace in a log record.
	 * @param s
	 */
	public DontContinueException(final String s) {
		super(s);
	}
	/**
	 * An instance of this class need not report its toString(), nor put the 
	 * stack trace in a log record.
	 * @param s
	 * @param ex
	 */
	public DontContinueException(final String s, final Throwable ex) {
		super(s, ex);
	}

  @Override
  public boolean report() {
    // Returning false stops DialogHandler from showing a dialog and ErrorFileHandler from writing
    // the exception.
    return false;
  }
}
