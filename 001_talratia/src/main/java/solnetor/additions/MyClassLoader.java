package solnetor.additions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import solnetor.messages.TestException;

public class MyClassLoader extends ClassLoader
{  private static final Map<String,byte[]> bytes = new HashMap<String,byte[]>();

   private void add(String name)
   {  try
      {  String fileName = new StringBuilder(name.replace('.',File.separatorChar))
                                       .append(".class").toString();
         // Null when the class file is not found, which fails at the next line.
         InputStream stream = getSystemResourceAsStream(fileName);
         // Assumes available() covers the whole file. A short read throws TestException.
         int available = stream.available();
         byte[] b = new byte[available];
         int read = stream.read(b,0,available);
         if(read != available)
            throw new TestException("failed reading");
         bytes.put(name, b);
      }
      catch(IOException e)
      {  throw new RuntimeException(e);
      }
   }

   public Class newInstance(Class cl)
   {  return getClassInstance(cl.getName());
   }
   
   public Class newInstance(String packageName, String cname)
   {  String className = new StringBuilder(packageName).append(".").append(cname).toString();
      return getClassInstance(className);
   }

   private Class getClassInstance(String className)
   {  if(!bytes.containsKey(className)) add(className);
      byte[] b = bytes.get(className);
      // A loader can define a given name only once, so asking the same instance for a class twice
      // raises LinkageError.
      Class<?> c = defineClass(className,b,0,b.length);
      resolveClass(c);
      return c;
   }
}
