/*
 * Observer of test messages that can also report a count for each class.
 */
package solnetor;

import java.util.Observer;

public interface TestRunnerIF extends Observer
{
   public int count(Class c);
}
