/*
 * Defines classes in this loader from the bytes of their .class files, which are found as system
 * resources by turning the binary name into a path. The bytes sit in a static map shared by every
 * instance, keyed by class name, and are read only on the first request for that name. Each
 * newInstance call then defines and links the class from those cached bytes.
 */
package solnetor.additions;

import java.io.ByteArrayOutputStream;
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
      {  String fileName = new StringBuilder(name.replace('.','/'))
                                       .append(".class").toString();
         InputStream stream = getSystemResourceAsStream(fileName);
         // Reads the stream until its end.
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] buf = new byte[4096];
         int read;
         // read returns -1 at the end of the stream, and only the count actually read is copied.
         while((read = stream.read(buf)) != -1)
            out.write(buf, 0, read);
         byte[] b = out.toByteArray();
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
      Class<?> c = defineClass(className,b,0,b.length);
      resolveClass(c);
      return c;
   }
}
