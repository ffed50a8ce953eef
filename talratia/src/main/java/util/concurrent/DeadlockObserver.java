package util.concurrent;

import java.awt.Frame;
import java.util.Iterator;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * On a timer, check to see if any threads are still running.  If none seem to be,
 * report warning.  If after several checks no threads seem to be running, assume
 * deadlock.
 */
public class DeadlockObserver
{
   private final CopyOnWriteArraySet<Thread> threads;  
   /**
    * A single scheduler thread runs Checker, which is why times needs no lock.
    */
   private final ScheduledExecutorService timer = Executors.newScheduledThreadPool(1);

   private static final int DELAY = 1;
   private static final int PERIOD = 1;
   
   private static final int TIMES_BEFORE_WARNING = 2;
   /**
    * Not final: setPatient raises it to 50, and only checks that start after that see the new
    * value.
    */
   private static int TIMES = 15;
   @ThreadConfined("Scheduler")
   private int times;
   
   private static DeadlockObserver observer = new DeadlockObserver();
   private static final int DEADLOCK_CODE = -3;
   
   private final Checker checker;
   
   private DeadlockObserver()
   {
      threads = new CopyOnWriteArraySet<Thread>();
      checker = new Checker();
   }
   
   /**
    * Start.
    */
   public static void start()
   {
      // Calling start twice schedules two checkers that share the times counter, so the limit is
      // reached twice as fast.
      observer.timer.scheduleAtFixedRate(observer.checker,DELAY,PERIOD,TimeUnit.SECONDS);
   }
   
   /**
    * Stop.
    */
   public static void stop()
   {
      // Irreversible; after shutdownNow, start throws RejectedExecutionException.
      observer.timer.shutdownNow();
   }
   
   /**
    * Add the thread to the watch list.
    * @param t the thread to watch
    */
   public static void add(Thread t)
   {
      observer.threads.add(t);
   }
   
   public static void remove(Thread t)
   {
      observer.threads.remove(t);
   }
   
   public static void setPatient()
   {
      TIMES = 50;
   }
   
   private class Checker extends TimerTask
   {
      @Override
      public void run()
      {         
         // shutdownNow interrupts the running check, and this lets it stop early.
         if ( Thread.currentThread().isInterrupted() ) return;
         
         Iterator<Thread> iterator = threads.iterator();
         
         while ( iterator.hasNext() )
         {
            Thread thread = iterator.next();
            
            // Ended threads are dropped so they do not count as stuck; the iterator walks a
            // snapshot, so they are removed from the set itself.
            if ( thread.getState()==Thread.State.TERMINATED ) threads.remove(thread);
         }
         
         boolean foundRunning = false;
         
         for ( Thread thread : threads )
         {
            Thread.State state = thread.getState();

            // NEW counts as running so that a thread just made by a factory does not trigger a
            // false alarm. WAITING and BLOCKED count as stuck, so a pool of idle workers alone
            // builds up the count.
            foundRunning |= (state==Thread.State.RUNNABLE || state==Thread.State.NEW);
         }

         // With one-second periods and TIMES 15, fifteen stuck checks in a row, about 15 seconds,
         // end the process; the warning starts from the fourth stuck check.
         if ( !foundRunning ) // should be for short times only
         {
            // several times in a row, send warning message

            if ( times>TIMES_BEFORE_WARNING ) System.out.println("*** deadlock warning");

            // then exit

            if ( ++times>=TIMES )
            {
               System.out.println("*** Deadlock?");

               for ( Thread thread : threads )
               {
                  System.out.println(""+thread+":"+thread.getState());
               }
               DeadlockObserver.stop();
               Background.stop();
               
               for ( Frame frame : Frame.getFrames() )
               {
                  frame.dispose();
               }
               // Exits with -3 so scripts can tell a deadlock shutdown apart from other exits.
               System.exit(DEADLOCK_CODE);
            }
         }
         else times = 0;
      }
   }
}
