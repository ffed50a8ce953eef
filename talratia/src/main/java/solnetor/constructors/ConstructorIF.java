/*
 * Makes an object either from an argument array or with no arguments.
 */
package solnetor.constructors;

public interface ConstructorIF
{
   public Object newInstance(Object[] initargs);

   public Object newInstance();
}
