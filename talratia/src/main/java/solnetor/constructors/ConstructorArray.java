/*
 * Creates arrays of a fixed element type, serving as the constructor when the target type is an
 * array.
 */
package solnetor.constructors;

import java.lang.reflect.Array;

public class ConstructorArray implements ConstructorIF
{  private final Class<?> type;

   public ConstructorArray(Class<?> typeArg)
   {  type = typeArg;
   }

   /**
    * Copies the array in initargs[0] into a new array of the same length. For example, an Object[]
    * holding two Strings with type String yields a String[2].
    */
   public Object newInstance(Object[] initargs)
   {  Object array = initargs[0];
      int dim = Array.getLength(array);
      Object newArray = Array.newInstance(type,dim);
      System.arraycopy(array,0,newArray,0,dim);
      return newArray;
   }

   public Object newInstance()
   {  return Array.newInstance(type,0);
   }
   
   public boolean equals(Object arg)
   {  if(this == arg) return true;
      if(arg == null || arg.getClass() != getClass()) return false;
      ConstructorArray carg = (ConstructorArray) arg;
      return type.equals(carg.type);
   }
   
   public int hashCode()
   {  return type.hashCode();
   }
}
