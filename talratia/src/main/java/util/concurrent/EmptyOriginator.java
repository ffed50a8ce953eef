package util.concurrent;

import java.io.Serializable;

/**
 * An 'origin' not attached to anything.
 */
public class EmptyOriginator implements Originator, Serializable
{
   /**
    * Directly false.
    * @return false
    */
   @Override
   public boolean isBusy()
   {
      // Never busy, so a caller waiting on this originator never blocks.
      return false;
   }

   /**
    * Do nothing.
    * @param id id
    */
   @Override
   public void busy(Object id)
   {
   }
   
   /**
    * Do nothing.
    * @param id id
    */
   @Override
   public void idle(Object id)
   {
   }

   /**
    * Do nothing.
    */
   @Override
   public void waitIdle()
   {
   }
   
   public void clearBusy()
   {
   }
}
