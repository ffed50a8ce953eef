package util.concurrent;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A future whose result is known when it is created: it is done at once and cannot be
 * cancelled.
 */
public class FixedFuture<T> implements Future<T>
{
   private final T result;

   public FixedFuture(T result)
   {
      this.result = result;
   }

   /**
    * A completed task cannot be cancelled, so this returns <b>false</b>.
    */
   @Override
   public boolean cancel(boolean mayInterruptIfRunning)
   {
      return false;
   }

   @Override
   public boolean isCancelled()
   {
      return false;
   }

   @Override
   public boolean isDone()
   {
      return true;
   }

   @Override
   public T get()
   {
      // Never blocks or throws. A null result is returned as null.
      return result;
   }

   @Override
   public T get(long timeout, TimeUnit unit)
   {
      // timeout and unit are ignored because the result is already there.
      return result;
   }
}
