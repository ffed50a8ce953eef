/*
 * Gives each pool thread a "background " name prefix and normal priority, and registers it with
 * DeadlockObserver so the checker counts its state.
 */
package util.concurrent;

import java.util.concurrent.ThreadFactory;

/**
 * Factory for background threads.
 * 
 */
public class BackgroundThreadFactory implements ThreadFactory
{
   @Override
   public Thread newThread(Runnable r)
   {
      Thread thread = new Thread(r);
      
      thread.setName("background "+thread.getName());
      thread.setPriority(Thread.NORM_PRIORITY);
      DeadlockObserver.add(thread);
      
      return thread;
   }
   
}
