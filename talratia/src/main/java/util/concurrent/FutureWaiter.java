package util.concurrent;

import talratia.exception.ErrorLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import util.exceptions.InternalException;

/**
 * Wait for a future to be done and handle any exceptions.
 * @param <T> the type returned from the future
 * @param <E> the type of exception to throw on failure (if not ignored)
 */
public class FutureWaiter<T,E extends RuntimeException>
{
   private final transient Future<T> future;
   private final AtomicBoolean ignore;
   private final String errorMessage;
   private final Class<E> errorType;
   
   /**
    * Use the future.
    * @param future the future to use
    * @param errorMessage error message
    * @param errorType type to use if not ignored
    */
   public FutureWaiter(Future<T> future,String errorMessage,Class<E> errorType)
   {
      // A null future fails here at once, not later in get.
      if (future == null) throw new InternalException("null future");
      this.future = future;
      this.errorMessage = errorMessage;
      this.errorType = errorType;
      
      this.ignore = new AtomicBoolean(false);
   }
   
   /**
    * To just ignore all the errors, don't specify the msg or type.
    * @param future the future to use
    */
   public FutureWaiter(Future<T> future)
   {
      // Ignoring is set before any use, so the null error type is never touched by report.
      this(future,"",null);
      ignore.set(true);
   }
   
   /**
    * Any errors should be ignored.
    */
   public void ignoreErrors()
   {
      ignore.set(true);
   }
   
   /**
    * Get the result.
    * @return the result
    */
   public T get()
   {
      // Null is returned on failure when errors are ignored, and also when the task itself
      // returned null.
      T result = null;
      
      try 
      {
         result = future.get();
      }
      catch ( InterruptedException ex )
      {
         report(ex);
      }
      catch ( ExecutionException ex )
      {
         report(ex);
      }
      
      return result;      
   }
   
   @SuppressWarnings("unchecked")
   private void report(Exception ex) throws E
   {
      if ( !ignore.get() )
      {
         // Logged before rethrow, so the failure is recorded even if building the typed exception
         // fails.
         ErrorLogger.log(errorMessage,ex);

         Constructor<E> constructor = null;

         try
         {
            // E must have a public (String) constructor; if not, a plain RuntimeException is
            // thrown instead of E.
            constructor = errorType.getConstructor(String.class);
         }
         catch ( SecurityException exc )
         {
            throw new RuntimeException(exc);
         }
         catch ( NoSuchMethodException exc )
         {
            throw new RuntimeException(exc);
         }

         E thrown = null;
         
         try
         {
            thrown = constructor.newInstance(errorMessage);
            // Keeps the interrupt or execution failure as the cause; initCause throws if E's
            // constructor already set one.
            thrown.initCause(ex);
         }
         catch (IllegalArgumentException excn)
         {
            throw new RuntimeException(excn);
         }
         catch ( IllegalAccessException excn )
         {
            throw new RuntimeException(excn);
         }
         catch ( InvocationTargetException excn )
         {
            throw new RuntimeException(excn);
         }
         catch ( InstantiationException excn )
         {
            throw new RuntimeException(excn);
         }
         
         throw thrown;
      }
   }
}
