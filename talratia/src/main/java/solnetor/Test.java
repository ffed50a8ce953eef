package solnetor;

import java.util.Iterator;
import java.util.Observer;

/**
 * Contract for anything a runner can execute and observe.
 */
public interface Test
{
  /**
   * Run the tests. The observer receives the test messages.
   * 
   * @return iterator of errors.
   */
  public Iterator run(Observer observer);
}
