package util.concurrent;

import java.util.concurrent.Callable;

/**
 * A callable that does nothing and returns false.
 * 
 */
public class EmptyCallable implements Callable<Boolean>
{
   @Override
   public Boolean call()
   {
      // A Boolean callable for places that need a task but have nothing to do.
      return false;
   }
}
