/*
 * Composite of tests that the runner walks. run does no work itself; it only returns an iterator
 * over the children, and the caller runs them in order.
 */
package solnetor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observer;

import solnetor.messages.TestException;

import util.exceptions.InternalException;

/**
@stereotype composite
*/
public class TestSuite implements Test
{  private final List<Test> tests = new ArrayList<Test>();
   
   public TestSuite()
   {
   }
   
   /**
    * Any failure to instantiate the class, including a missing no-argument constructor, is wrapped
    * in TestException.
    */
   public TestSuite(Class<Test> cls)
   {  this();
      try
      {  add(cls.newInstance());
      }
      catch(RuntimeException exr)
      {  throw new TestException(exr);
      }
      catch(Exception ex)
      {  throw new TestException(ex);
      }
   }

   public TestSuite(Test test)
   {  this();
      add(test);
   }

   /**
    * Null children are refused with InternalException.
    */
   public void add(Test test)
   {  if(test==null) throw new InternalException();
      tests.add(test);
   }

   public final Iterator run(Observer observer)
   {  return tests.iterator();
   }
}
