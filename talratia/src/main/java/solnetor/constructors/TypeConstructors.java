/*
 * Finds and caches how to build instances of one type for a list of argument types. Primitive
 * types are first replaced through Types.wrapper. Results, including failures, are stored per type
 * in a static map shared by every instance. A null or empty list picks the declared no-argument
 * constructor, an array type gets an array builder, and otherwise the single constructor matching
 * the list is chosen.
 */
package solnetor.constructors;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import util.collections.Sets;
import util.math.Types;

public class TypeConstructors implements FindConstructorIF
{  private static final Map<Object,Map<Object,ConstructorIF>> allMaps =
   new HashMap<Object,Map<Object,ConstructorIF>>();
   private final Class<?> type;
   private Set<Constructor<?>> constructors;
   private final Map<Object,ConstructorIF> typeMap;
   private final Class<?> componentType;
   
   public TypeConstructors(Class argType)
   {  if(argType.isPrimitive())
         type = Types.wrapper(argType);
      else
         type = argType;
      if(allMaps.containsKey(type))
         typeMap = allMaps.get(type);
      else
      {  typeMap = new HashMap<Object,ConstructorIF>();
         allMaps.put(type, typeMap);
      }
      componentType = type.getComponentType();
      if(componentType != null)
         constructors = new HashSet<Constructor<?>>();
      else        
         constructors = Sets.union(type.getConstructors(), type.getDeclaredConstructors());
      // union of public and declared (including private) constructors
   }

   public ConstructorIF findArrayConstructor(Class cType)
   {  return findConstructor(Arrays.asList(new Class[]{cType}));
   }
   
   public ConstructorIF findConstructor(List<Class> argTypes)
   {  if(!typeMap.containsKey(argTypes)) add(argTypes); 
      return typeMap.get(argTypes);
   }
   
   /**
    * Every outcome is cached, so a failed search runs only once; for array types, any non-empty
    * list gives the array builder whatever classes it names.
    */
   private void add(List<Class> argTypes)
   {  ConstructorIF value = new ConstructorExceptional("not found");
      if(argTypes == null || argTypes.isEmpty())
      {
         try
         {  value = new ConstructorOrdinary(type.getDeclaredConstructor());
         }  
         catch(Exception e)
         {  value = new ConstructorExceptional(e);
         }
      }
      else if(componentType != null)
      {  value = new ConstructorArray(componentType);
      }
      else
      {  int matches = 0;
         // Exactly one match is required: none leaves "not found", and a second match gives
         // "ambiguous". For example, [Integer] matches both C(int) and C(Integer).
         Class[] expected = argTypes.toArray(new Class[argTypes.size()]);
         for(Constructor co: constructors)
         {  if(doClassesMatch(co.getParameterTypes(), expected))
            {  if(++matches > 1)
               {  value = new ConstructorExceptional("ambiguous");
                  break;
               }
               value = new ConstructorOrdinary(co);
            }
         }
      }
      typeMap.put(argTypes, value);
   }
   
   public ConstructorIF findConstructor()
   {  return findConstructor(null);
   }
   
   /**
    * Matches when the lengths agree and each expected class equals the parameter type or its
    * wrapper; two empty arrays match.
    */
   private boolean doClassesMatch(Class[] list, Class[] expected)
   {  boolean match = true;
      if(list.length == expected.length)
      {  for(int j=0; j<list.length; j++)
         {  Class cl = list[j];
            Object clExpected = expected[j];
            if(!clExpected.equals(cl))
               if(!clExpected.equals(Types.wrapper(cl)))
               {  match = false;
                  break;
               }
         }
      }
      else
         match = false;
      return match;
   }
}
