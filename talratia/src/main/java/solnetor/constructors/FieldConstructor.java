/*
 * Links a field's declared type to a TypeConstructors lookup. findConstructor delegates to that
 * lookup, while invoke uses the fixed ConstructorNull and so returns null.
 */
package solnetor.constructors;

import java.lang.reflect.Field;
import java.util.List;

public class FieldConstructor implements FindConstructorIF
{  private final Class type;
   private final ConstructorIF constructor;
   private final TypeConstructors allConstructors;
   
   public FieldConstructor(Field field)
   {  type = field.getType();
      allConstructors = new TypeConstructors(type);
      constructor = ConstructorNull.create();
   }
   
   public Object invoke()
   {  return constructor.newInstance();
   }

   public ConstructorIF findConstructor(List<Class> argTypes)
   {  return allConstructors.findConstructor(argTypes);
   }
   
   public String toString()
   {  StringBuilder buff = new StringBuilder();
      buff.append(type);
      buff.append(" by ");
      buff.append(constructor);
      return buff.toString();
   }
}
