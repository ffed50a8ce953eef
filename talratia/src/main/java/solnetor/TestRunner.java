/*
 * Runs a tree of tests, tallies the messages they report and prints a GREEN or RED summary. A
 * runner is built either from a given Test or from a package name. For a package, TestClassFilter
 * finds the test class files, and each class is loaded, instantiated and added to a TestSuite. run
 * times a depth-first walk in which each test's run(this) hands back its child tests. During the
 * walk the runner, as an Observer, receives messages through update, adds their class counts to
 * one shared frequency map and forwards them to its own observers. printResults reads that map to
 * choose the colour.
 */
package solnetor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import solnetor.messages.ExceptionMessage;
import solnetor.messages.Message;
import solnetor.messages.MessagePassed;
import solnetor.messages.TestException;

import util.collections.FrequencyMap;
import util.comparators.ComparatorForList;
import util.exceptions.InternalException;
import util.files.Files;

public class TestRunner extends Observable implements TestRunnerIF, Observer, Runnable
{  private boolean red;
   /**
    * Duration of the last run in seconds; for example 1500 ms elapsed gives 1.5.
    */
   private double timeSpent;
   private final Test test;
   /**
    * Per-class counts summed from every message received; printResults and count both read it.
    */
   private final FrequencyMap<Class> classFr;
   /**
    * Holds only ExceptionMessage instances, in arrival order, for the failure report.
    */
   private final List<Message> messages;
   private static final String NL = System.getProperty("line.separator");
   /**
    * Initial capacity of the buffer that collects stack traces; the buffer grows as needed.
    */
   private static final int BYTES = 1000;
 
   public TestRunner(Test test)
   {  this.test = test;
      classFr = new FrequencyMap<Class>();
      messages = new ArrayList<Message>();
      // Construction fails with InternalException when the JVM runs without assertions enabled.
      checkAssertions();
   }

   public TestRunner(String dir) throws IOException
   {  this(createSuite(testClassesInPackage(dir)));
   }

   /**
    * Each name is loaded and instantiated through its no-argument constructor. Runtime exceptions
    * propagate unchanged, and checked ones, such as a missing class, are wrapped in
    * InternalException.
    */
   private static TestSuite createSuite(List<String> list)
   {  TestSuite suite = new TestSuite();
      for(String className: list)
      {  try
         {  Class<?> cls = Class.forName(className);
            // With assertions on, a class that is not a TestCase stops here rather than at the
            // cast.
            assert TestCase.class.isAssignableFrom(cls);
            suite.add((TestCase) cls.newInstance());
         }
         catch(RuntimeException exr)
         {  throw exr;
         }
         catch(Exception ex)
         {  throw new InternalException(ex);
         }
      }
      return suite;
   }
   
   /**
    * Any Throwable from the walk still prints the partial tallies, then its stack trace, and ends
    * the JVM with status 1; timeSpent then keeps its earlier value.
    */
   public void run()
   {  try
      {  long begin = System.currentTimeMillis();
         runTest(test);
         long end = System.currentTimeMillis();
         timeSpent = .001 * (end-begin);
         printResults();
      }
      catch(Throwable e)
      {  printResults();
         System.out.println("### TestRunner stops");
         e.printStackTrace();
         System.exit(1);
      }
   }

   /**
    * assert false throws only when assertions are enabled, so catching the error proves they are
    * on.
    */
   private void checkAssertions()
   {  boolean found = false;
      try
      {  assert false;
      }
      catch(AssertionError err)
      {  found = true;
      }
      if(!found) throw new InternalException("Assertions not enabled");
   }

   /**
    * Each child is run completely before its next sibling, and the recursion ends where a test's
    * iterator has no elements.
    */
   public void runTest(Test testToRun)
   {  Iterator iter = testToRun.run(this);
      while(iter.hasNext())
      {  Test nextTest = (Test) iter.next();
         runTest(nextTest);
      }
   }
   
   /**
    * Every message is counted, but only exception messages are stored; setChanged must come before
    * notifyObservers, or Observable sends nothing.
    */
   public void update(Observable arg, Object mess)
   {  Message message = (Message) mess;
      Map<Class,Integer> classes = message.classes();
      for(Map.Entry<Class,Integer> entry: classes.entrySet())
         classFr.increment(entry.getKey(), entry.getValue());
      if(message instanceof ExceptionMessage)
         messages.add(message);
      setChanged();
      notifyObservers(message);
   }
   
   protected void printResults()
   {  List<Class> first = new ArrayList<Class>();
      first.add(TestCase.class);
      first.add(Method.class);
      first.add(MessagePassed.class);
      first.add(Exception.class); 
      classFr.print(new ComparatorForList<Class>(first), System.out);
      StringBuilder allMessages = new StringBuilder();
      allMessages.append(" time: ");
      allMessages.append(timeSpent);
      allMessages.append("s");
      allMessages.append(NL);
      // RED when no TestCase was counted, when fewer passes than methods were counted, or when any
      // exception was counted. For example, 2 test cases, 5 methods and 4 passes give RED because
      // 4 < 5.
      red = count(TestCase.class) == 0 ||
            count(MessagePassed.class) < count(Method.class) ||
            count(Exception.class) > 0;
      allMessages.append(red? "RED": "GREEN");
      allMessages.append(NL);
      for(Message mess: messages)
      {  allMessages.append(mess);
         allMessages.append(NL);
      }
      // Stack traces are printed into memory so that the whole report goes out in a single
      // println.
      ByteArrayOutputStream bytes = new ByteArrayOutputStream(BYTES);
      PrintStream stream = new PrintStream(bytes,true);
      for(Message mess: messages)
         mess.exception().printStackTrace(stream);
      allMessages.append(bytes.toString());
      System.out.println(allMessages);
   }
   
   /**
    * Searches the directory holding the package recursively, keeps the files the filter accepts
    * and turns each path into a fully qualified class name.
    */
   public static List<String> testClassesInPackage(String packageName)
   throws IOException
   // classes that fail to load are skipped rather than failing the search
   {  System.out.println("testclassesinpackage searching:" + packageName);
      String ppath = Files.absolutePathForPackage(packageName);
      System.out.println("testclassesinpackage:" + ppath);
      List<String> paths = Files.getFilesRecursively(ppath, new TestClassFilter());
      List<String> names = new ArrayList<String>();
      for(String path: paths)
         names.add(Files.className(path));
      return names;
   }
   
   public static class TestClassFilter implements FilenameFilter
   // accepts concrete top-level classes named Test* or *Test
   {  public boolean accept(File dir, String name)
      {  boolean accept = true;
         // Names not ending in .class are rejected without loading anything.
         accept &= name.endsWith(".class");
         if(accept)
         {  System.out.println("filter accept: dir=" + dir + " name=" + name);
            String className = Files.className(dir,name);
            Class cl = null;
            // Class.forName also runs the class's static initialisers. A runtime exception here
            // aborts the search as a TestException, while a checked one only rejects this file.
            try
            { cl = Class.forName(className);
              // Nested classes are still loaded before the dollar sign in their name rejects them.
              if(className.indexOf('$')>=0) accept = false;
              if(cl.isInterface() || Modifier.isAbstract(cl.getModifiers()))
               accept = false;
              String simpleName = cl.getSimpleName();
              accept &= simpleName.startsWith("Test") || simpleName.endsWith("Test");
            }
            catch(RuntimeException exr)
            { throw new TestException(exr);
            }
            catch(Exception ex)
            { System.out.println("testclassfilter: " + ex.toString());
              accept = false;
            }
         }
         return accept;
      }
   }

   /**
    * Seconds spent in the last completed run; zero before any run.
    */
   public double time()
   {  return timeSpent;
   }
   
   public boolean isRed()
   {  return red;
   }

   public int count(Class c)
   {  return classFr.count(c);
   }
}
