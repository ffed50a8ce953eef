package util.concurrent;

import talratia.exception.ErrorLogger;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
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
public class OldGate implements Externalizable
{
   /**
    * Not final, since readExternal must replace it after the no-argument constructor runs.
    */
   private AtomicBoolean open;
   
   private transient Condition conditionOpened;
   private transient Condition conditionClosed;
   
   // condition != threading monitor/lock
   
   private Lock lock;
   
   // maintain a reference to the owner
   
   private transient Thread owner;
   
   /**
    * For externalization.
    */
   public OldGate() {}
   
   public OldGate(boolean state)
   {
      init(state);
   }
   
   private void init(boolean state)
   {
      open = new AtomicBoolean(state);

      lock = new ReentrantLock();
      // Conditions are made from this lock, and await and signal need this same lock held.
      conditionOpened = lock.newCondition();
      conditionClosed = lock.newCondition();
   }

   public static OldGate createOpen()
   {
      return new OldGate(true);
   }

   public static OldGate createClosed()
   {
      return new OldGate(false);
   }

   public void open()
   {
      // Written before locking, so this field has no lock guarding it; waiting threads read it
      // unlocked.
      owner = Thread.currentThread();
      
      lock.lock();
      
      try
      {
         // Setting and signalling under the lock stops a waiter from checking the flag and then
         // missing the signal.
         open.set(true);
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
      owner = Thread.currentThread();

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
      if ( SwingUtilities.isEventDispatchThread() )
      {
         new Exception("Event dispatch thread waiting").printStackTrace();
         // The process ends rather than block the event dispatch thread.
         System.exit(-1);
      }
      
      if ( Thread.currentThread()==owner ) return; // means reenterant call
   }
   
   /**
    * Wait until the gate is opened.
    * The thread that last opened or closed the gate does not wait.
    */
   public void waitToOpen()
   {
      checkThread();
      
      // The last thread to open or close never waits, whatever state the gate is in.
      if ( Thread.currentThread()==owner ) return; // means reenterant call
      
      lock.lock();
      
      try
      {
         while ( open.get()==false ) conditionOpened.await();
      }
      catch ( InterruptedException ex )
      {
         // Returns with the interrupt status set, even though the gate may still be closed.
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
      
      if ( Thread.currentThread()==owner ) return; // means reenterant call
      
      lock.lock();
      
      try
      {
         while ( open.get()==false )
         {
            // Each wakeup starts a fresh timeout of units, so the timeout is per wait and not a
            // total.
            boolean tooLong = !conditionOpened.await(units,unit);
            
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
      
      if ( Thread.currentThread()==owner ) return; // means reenterant call
      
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
      
      if ( Thread.currentThread()==owner ) return; // means reenterant call
      
      lock.lock();
      
      try
      {
         while ( open.get() )
         {
            boolean tooLong = !conditionClosed.await(units,unit);
            
            // The lock is released by the finally while the exception propagates.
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
   
   @Override
   public void writeExternal(ObjectOutput out) throws IOException
   {
      // Only the open state is stored; owner and the lock are rebuilt on read, so no waiter or
      // owner survives serialization.
      out.writeBoolean(open.get());
   }

   @Override
   public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
   {
      open = new AtomicBoolean(in.readBoolean());
      // init makes a new AtomicBoolean, replacing the one read above while keeping its value, and
      // builds the new lock and conditions.
      init(open.get());
   }
}
