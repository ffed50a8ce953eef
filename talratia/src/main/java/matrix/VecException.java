/*
 * Unchecked exception for vector shape and state errors such as unsorted percentile input.
 */
package matrix;

public class VecException extends RuntimeException {
  public VecException() {
  }
  
  public VecException(final String msg) {
    super(msg);
  }
}
