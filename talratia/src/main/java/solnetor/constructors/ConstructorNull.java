/*
 * A single shared instance, obtained from create, whose two creation methods both return null.
 */
package solnetor.constructors;

public final class ConstructorNull implements ConstructorIF
{  private final static ConstructorNull CNULL = new ConstructorNull();
   
   private ConstructorNull()
   {
   }

   public static ConstructorNull create()
   {  return CNULL;
   }
   
   public Object newInstance(Object[] initargs)
   {  return null;
   }

   public Object newInstance()
   {  return null;
   }
}
