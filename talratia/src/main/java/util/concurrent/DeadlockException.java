/*
 * Counts every DeadlockException built in the process; once the shared count reaches the limit,
 * the constructor itself prints the trace, stops the DeadlockObserver timer and the progress
 * dialog, and disposes every frame.
 */
package util.concurrent;

import java.awt.Frame;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runtime extension of the {@link RuntimeException}.
 * <p>
 * Thrown when deadlock detected.
 * 
 */
public class DeadlockException extends RuntimeException
{
   private static final AtomicInteger created = new AtomicInteger(0);
   private static final int MAX = 25;

   public DeadlockException()
   {
      check();
   }

   public DeadlockException(String s)
   {
      super(s);
      check();
   }
   
   private void check()
   {
      // The count never resets, so the 25th construction and each later one repeats this shutdown.
      if ( created.incrementAndGet()>=MAX  )
      {
         System.out.println("*** Deadlock?");
         printStackTrace();
         DeadlockObserver.stop();
         Background.stop();
         for ( Frame frame : Frame.getFrames() )
         {
            frame.dispose();
         }
      }      
   }
}
