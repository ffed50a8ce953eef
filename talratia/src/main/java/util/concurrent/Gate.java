package util.concurrent;

import talratia.exception.ErrorLogger;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;

/**
 * Wrapper for a {@link ReentrantLock} monitor.
 * <p>
 * A gate can be open or closed.  When it is open, some actions may continue.  When it
 * is closed, other actions may continue.  A closed gate can be opened, and vice versa.
 * Multiple threads can wait for the gate to open or close.  When the state changes to what
 * is expected, the threads waiting are restarted.
 *
 */
public class Gate implements Serializable
{
   /**
    * Atomic so isOpen and isClosed can be read without the lock.
    */
   private final AtomicBoolean open;
   
   private final transient Condition conditionOpened;
   private final transient Condition conditionClosed;
   
   // condition != threading monitor/lock
   
   private final Lock lock;
   
   // maintain a reference to the owner
   
   private final transient AtomicReference<Thread> owner;

   public Gate(boolean state)
   {
      open = new AtomicBoolean(state);

      lock = new ReentrantLock();
      conditionOpened = lock.newCondition();
      conditionClosed = lock.newCondition();
      
      owner = new AtomicReference<Thread>();
   }

   public static Gate createOpen()
   {
      return new Gate(true);
   }

   public static Gate createClosed()
   {
      return new Gate(false);
   }

   public void open()
   {
      // A thread that opens or closes later skips all its own waits until some other thread
      // changes the gate.
      owner.set(Thread.currentThread());
      
      lock.lock();
      
      try
      {
         open.set(true);
         // Wakes every waiter; each checks the flag again in its loop, so waking by mistake is
         // harmless.
         conditionOpened.signalAll();
      }
      catch ( RuntimeException exr )
      {
         throw exr;
      }
      catch (Exception ex)
      {
         ErrorLogger.log(ex);
      }
      finally
      {
         lock.unlock();
      }      
   }

   public void close()
   {
      owner.set(Thread.currentThread());

      lock.lock();
      
      try
      {
         open.set(false);
         conditionClosed.signalAll();
      }
      catch ( RuntimeException exr )
      {
         throw exr;
      }
      catch (Exception ex)
      {
         ErrorLogger.log(ex);
      }
      finally
      {
         lock.unlock();
      }            
   }

   public boolean isOpen()
   {
      return open.get();
   }

   public boolean isClosed()
   {
      return !open.get();
   }
   
   private void checkThread()
   {
      // The event dispatch thread must never block here; it ends the process with -1 rather than
      // freeze the GUI.
      if ( SwingUtilities.isEventDispatchThread() )
      {
         new Exception("Event dispatch thread waiting").printStackTrace();
         System.exit(-1);
      }
      
      if ( Thread.currentThread()==owner.get() ) return; // means reenterant call
   }
   
   /**
    * Wait until the gate is opened.
    * The thread that last opened or closed the gate does not wait.
    */
   public void waitToOpen()
   {
      checkThread();
      
      // Returns at once whatever the gate's state, so the owner must not depend on the state after
      // this call.
      if ( Thread.currentThread()==owner.get() ) return; // means reenterant call
      
      lock.lock();
      
      try
      {
         while ( open.get()==false ) conditionOpened.await();
      }
      catch ( InterruptedException ex )
      {
         // The interrupt flag is restored and the method returns even though the gate may still be
         // closed.
         Thread.currentThread().interrupt();
      }
      finally
      {
         lock.unlock();
      }
   }
   
   public void waitToOpen(long units,TimeUnit unit)
   {
      checkThread();
      
      if ( Thread.currentThread()==owner.get() ) return; // means reenterant call
      
      lock.lock();
      
      try
      {
         while ( open.get()==false )
         {
            // The timeout restarts on every wakeup, so repeated wakeups can make the total wait
            // longer than units.
            boolean tooLong = !conditionOpened.await(units,unit);
            
            // Thrown while the lock is held; the finally releases it, and the exception also
            // counts toward the deadlock limit.
            if ( tooLong ) throw new DeadlockException("waited too long");
         }
      }
      catch ( InterruptedException ex )
      {
         Thread.currentThread().interrupt();
      }
      finally
      {
         lock.unlock();
      }
   }
   
   /**
    * Wait until the gate is closed.
    * The thread that last opened or closed the gate does not wait.
    */
   public void waitToClose()
   {
      checkThread();
      
      if ( Thread.currentThread()==owner.get() ) return; // means reenterant call
      
      lock.lock();
      
      try
      {
         while ( open.get() ) conditionClosed.await();
      }
      catch ( InterruptedException ex )
      {
         Thread.currentThread().interrupt();
      }
      finally
      {
         lock.unlock();
      }
   }

   public void waitToClose(long units,TimeUnit unit)
   {
      checkThread();
      
      if ( Thread.currentThread()==owner.get() ) return; // means reenterant call
      
      lock.lock();
      
      try
      {
         while ( open.get() )
         {
            boolean tooLong = !conditionClosed.await(units,unit);
            
            // Thrown only when a single await times out with the gate still open.
            if ( tooLong ) throw new DeadlockException("waited too long");
         }
      }
      catch ( InterruptedException ex )
      {
         Thread.currentThread().interrupt();
      }
      finally
      {
         lock.unlock();
      }
   }
}
