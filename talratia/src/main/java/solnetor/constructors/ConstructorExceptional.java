/*
 * An exception that also acts as a constructor: both newInstance methods throw this very instance,
 * so a failed lookup is stored like any constructor and reports its message or cause only when
 * used.
 */
package solnetor.constructors;

import solnetor.messages.TestException;

public class ConstructorExceptional extends TestException implements ConstructorIF
{
   public ConstructorExceptional()
   {
   }

   public ConstructorExceptional(String arg0)
   {  super(arg0);
   }

   public ConstructorExceptional(Throwable arg0)
   {  super(arg0);
   }

   public ConstructorExceptional(String arg0, Throwable arg1)
   {  super(arg0, arg1);
   }

   public Object newInstance(Object[] initargs)
   {  throw this;
   }

   public Object newInstance()
   {  throw this;
   }
}
