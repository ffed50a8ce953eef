/*
 * Wraps a reflective constructor, made accessible at construction so that non-public ones can be
 * called. Any failure of the call is wrapped in InternalException, and equality and hash follow
 * the wrapped constructor.
 */
package solnetor.constructors;

import java.lang.reflect.Constructor;

import util.exceptions.InternalException;

public class ConstructorOrdinary implements ConstructorIF
{  private final Constructor c;

   public ConstructorOrdinary(Constructor carg)
   {  if(carg == null) throw new IllegalArgumentException("null");
      c = carg;
      c.setAccessible(true);
   }

   public Object newInstance(Object[] initargs)
   {  try
      {  return c.newInstance(initargs);
      }
      catch(Exception e)
      {  throw new InternalException(e);
      }
   }

   /**
    * Reflection accepts null as an empty argument list for a constructor without parameters.
    */
   public Object newInstance()
   {  return newInstance(null);
   }

   public boolean equals(Object arg)
   {  if(this == arg) return true;
      if(arg == null || arg.getClass() != getClass()) return false;
      return c.equals(((ConstructorOrdinary) arg).c);
   }
   
   public int hashCode()
   {  return c.hashCode();
   }
}
