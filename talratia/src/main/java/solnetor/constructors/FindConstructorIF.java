/*
 * Finds a constructor for a given list of argument types.
 */
package solnetor.constructors;

import java.util.List;

public interface FindConstructorIF
{
   public ConstructorIF findConstructor(List<Class> argTypes);
}
