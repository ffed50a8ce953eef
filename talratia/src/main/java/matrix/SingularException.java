package matrix;

/**
 * Indicates that a matrix is singular with respect to some operation, as
 * opposed to constructing a matrix which would otherwise be illegal.
 */
@SuppressWarnings("serial")
public class SingularException extends Exception {
	
	/**
	 * Create a SingularException.
	 */
	public SingularException() {
	}
	
	/**
	 * Create a SingularException with description.
	 * 
	 * @param message description of exception.
	 */
	public SingularException(String message) {
		super(message);
	}
}
