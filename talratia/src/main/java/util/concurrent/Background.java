package util.concurrent;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import util.command.Command;
import util.gui.ComponentFactoryProxy;
import util.gui.GuiException;

/**
 * Execute a task in the background.
 *
 */
public class Background
{
   /**
    * Pool size for submitParallelized is fixed here, not read from the machine's processor count.
    */
   private static final int CORES = 4;
   
   /**
    * Cached pool grows without bound; each submit also queues a PatientWaiter on this same pool,
    * so every task occupies up to two threads.
    */
   private static final ExecutorService service = Executors.newCachedThreadPool(new BackgroundThreadFactory());
   /**
    * At most CORES parallelized tasks run at once; further ones queue until a thread frees up.
    */
   private static final ExecutorService parallelizedService = Executors.newFixedThreadPool(CORES,new BackgroundThreadFactory());

   /**
    * Shared by stop, ShowDialog and HideDialog across threads; null means no dialog has been set,
    * and each user checks for that.
    */
   private static final AtomicReference<JDialog> progress = new AtomicReference<JDialog>();

   private Background()
   {
   }
   
   /**
    * Dispose of the progress dialog, if any.
    */
   public static void stop()
   {
      // Read once into a local so a concurrent setProgressGui cannot swap the dialog between the
      // null check and dispose.
      JDialog progress_ = progress.get();
      
      if ( progress_!=null ) progress_.dispose();
   }
   
   /**
    * Set the progress dialog instance.
    * @param bar the progress dialog instance
    */
   public static void setProgressGui(JDialog bar)
   {
      progress.set(bar);
   }
   
   /**
    * Submit a task to the background thread for asynchronous execution.
    * @param <T> the type returned by the task
    * @param name the name of the task
    * @param task the task to be executed
    * @return the future from which to retrieve the result of the task
    */
   public static <T> Future<T> submit(String name,Callable<T> task)
   {
      // The waiter must get the same future the caller gets, so cancelAll can cancel the caller's
      // task.
      Future<T> future = service.submit(new WrappedTask(task));
      
      new PatientWaiter(name,future).start();
       
      return future;
   }

   /**
    * Submit a task to the background thread for asynchronous execution.
    * @param <T> the type returned by the task
    * @param task the task to be executed
    * @return the future from which to retrieve the result of the task
    */
   public static <T> Future<T> submit(Callable<T> task)
   {
      Future<T> future = service.submit(new WrappedTask(task));
      
      // A fresh Exception serves as the map key: it is unique per submit and carries the
      // submitter's stack trace for inspection.
      new PatientWaiter(new Exception(),future).start();
       
      return future;
   }
   
   /**
    * Cancel all the tasks that were still running after the waiting period.
    */
   public static void cancelAll()
   {
      PatientWaiter.cancelAll();
   }
   
   /**
    * Remembers the tasks still running after 20 seconds so that they can be cancelled.
    */
   private static class PatientWaiter
   {
      /**
       * Either a task name or an Exception; equal names share one map entry, so a later timed-out
       * task with the same name replaces the earlier one there.
       */
      private final Object name;
      private final Future future;
      
      /**
       * Shared by all waiters; holds only futures that outlived the 20 second wait and is emptied
       * by cancelAll.
       */
      private static final ConcurrentHashMap<Object,Future> map = new ConcurrentHashMap<Object,Future>();
      
      public PatientWaiter(String name,Future future)
      {
         this.name = name;
         this.future = future;
      }
      
      public PatientWaiter(Exception exception,Future future)
      {
         this.name = exception;
         this.future = future;
      }
      
      /**
       * Interrupts each recorded task, then forgets all of them; a task that times out during this
       * loop may be cleared without being cancelled.
       */
      public static void cancelAll()
      {
         for ( Future future : map.values() )
         {
            future.cancel(true);
         }
         map.clear();
      }
      
      /**
       * Runs on the same service pool, so waiting does not block the submitting thread.
       */
      public void start()
      {
         Callable<Boolean> task = new Callable<Boolean>()
         {

            @Override
            public Boolean call() throws Exception
            {
               boolean valid = true;
               
               try
               {
                  // A task that finishes or fails within 20 seconds is never recorded; only a
                  // timeout puts it in the map.
                  future.get(20,TimeUnit.SECONDS);
               }
               catch ( TimeoutException ex )
               {
                  map.put(name,future);
               }
               
               return valid;
            }
            
         };
         
         service.submit(task);
      }
   }
   
   /**
    * Submit a task to the background thread for asynchronous execution on the desired number of cores.
    * @param <T> the type returned by the task
    * @param task the task to be executed
    * @return the future from which to retrieve the result of the task
    */
   public static <T> Future<T> submitParallelized(Callable<T> task)
   {
      // Uses the fixed pool, but its waiter still runs on the cached service so it never takes one
      // of the CORES threads.
      Future<T> future = parallelizedService.submit(new WrappedTask(task));
      
      new PatientWaiter(new Exception(),future).start();
       
      return future;
   }

   /**
    * Submit a task to the background thread for asynchronous execution.
    * The 'Originator' interface marks the start and end of the task.
    * @param <T> the type returned by the task
    * @param task the task to be executed
    * @param origins the object marking the start and end of the task
    * @return the future from which to retrieve the result of the task
    */
   public static <T> Future<T> submit(Callable<T> task,Originator origins)
   {
      Future<T> future = service.submit(new WrappedTask(task,origins));
      
      new PatientWaiter(new Exception(),future).start();
       
      return future;
   }
   
   /**
    * Submit a task to the background thread for asynchronous execution.
    * @param task the task to be executed
    */
   public static void submit(Runnable task)
   {
      // The Runnable is wrapped so the executor treats it as a Callable, which yields a Boolean
      // future.
      Future<Boolean> future = service.submit(new WrappedRunnable(task));

      new PatientWaiter(new Exception(),future).start();
   }
   
   /**
    * Submit a task to the background thread for asynchronous execution.
    * The 'Originator' interface marks the start and end of the task.
    * @param task the task to be executed
    * @param origins the object marking the start and end of the task
    */
   public static void submit(Runnable task,Originator origins)
   {
      Future<Boolean> future = service.submit(new WrappedRunnable(task,origins));
      
      new PatientWaiter(new Exception(),future).start();
   }
   
   /**
    * Submit a task to the background thread for asynchronous execution and monitor the result.
    * @param <T> the type returned by the task
    * @param task the task to be executed
    * @return the future from which to retrieve the result of the task
    */
   public static <T> Future<T> submitAndMonitor(Callable<T> task)
   {
      Future<T> future = service.submit(new WrappedMonitoredTask(task));
      new PatientWaiter(new Exception(),future).start();
       
      return future;
   }

   /**
    * Submit a task to the background thread for asynchronous execution and monitor the result.
    * The 'Originator' interface marks the start and end of the task.
    * @param <T> the type returned by the task
    * @param task the task to be executed
    * @param origins the object marking the start and end of the task
    * @return the future from which to retrieve the result of the task
    */
   public static <T> Future<T> submitAndMonitor(Callable<T> task,Originator origins)
   {
      Future<T> future = service.submit(new WrappedMonitoredTask(task,origins));      
      
      new PatientWaiter(new Exception(),future).start();
       
      return future;
   }

   /**
    * Submit a task to the foreground using the component factory's invokeLater.
    * @param task the task to be executed
    */
   public static void invokeLater(Runnable task)
   {
      // Not tracked by PatientWaiter; work handed to the factory's invokeLater cannot be cancelled
      // by cancelAll.
      ComponentFactoryProxy.getFactory().invokeLater(new WrappedRunnable(task).asRunnable());
   }
   
   /**
    * Submit a task to the foreground using the component factory's invokeLater.
    * The WrappedRunnable specifies the Object instance stating the start and end of the task.
    * @param task the task to be executed
    * @param origins the object stating the start and end of the task
    */
   public static void invokeLater(Runnable task,Originator origins)
   {
      ComponentFactoryProxy.getFactory().invokeLater(new WrappedRunnable(task,origins).asRunnable());
   }
   
   private static class HideDialog implements Runnable
   {
      public HideDialog()
      {
      }
      
      public void run()
      {
         JDialog progress_ = progress.get();
         
         if ( progress_!=null ) progress_.setVisible(false);
      }
   }
   
   private static class ShowDialog implements Runnable
   {
      public ShowDialog()
      {
      }
      
      public void run()
      {
         JDialog progress_ = progress.get();

         if ( progress_!=null ) progress_.setVisible(true);
      }
   }

   /**
    * The task count is ignored; only the dialog's visibility changes.
    */
   public static void showSlow(int tasks)
   {
      // Visibility is changed on the event dispatch thread, as Swing requires.
      SwingUtilities.invokeLater(new ShowDialog());
   }
   
   public static void hideSlow()
   {
      SwingUtilities.invokeLater(new HideDialog());
   }

   /**
    * Submit a task to the foreground using the component factory's invokeAndWait.
    * @param task the task to be executed
    */
   public static void invokeAndWait(Runnable task)
   {
      try
      {
         // Both checked failures are rethrown as the unchecked GuiException with the original as
         // cause, so callers need no throws clause.
         ComponentFactoryProxy.getFactory().invokeAndWait(new WrappedRunnable(task).asRunnable());
      }
      catch ( InterruptedException ex )
      {
         throw new GuiException("Task interrupted",ex);
      }
      catch ( InvocationTargetException ex )
      {
         throw new GuiException("Task interrupted",ex);
      }
   }
   
   /**
    * Submit a task to the foreground using the component factory's invokeAndWait.
    * @param task the task to be executed
    * @param origins the object stating the start and end of the task
    */
   public static void invokeAndWait(Runnable task,Originator origins)
   {
      try
      {
         ComponentFactoryProxy.getFactory().invokeAndWait(new WrappedRunnable(task,origins).asRunnable());
      }
      catch ( InterruptedException ex )
      {
         throw new GuiException("Task interrupted",ex);
      }
      catch ( InvocationTargetException ex )
      {
         throw new GuiException("Task interrupted",ex);
      }
   }
   
   /**
    * Execute a command in the foreground, directly if already on the event dispatch thread.
    * @param cmd the command to be executed
    */
   public static void invokeLater(final Command cmd) 
   {
      // On the event dispatch thread the command runs at once and synchronously; from any other
      // thread it only queues, so callers cannot rely on it having run on return.
      if ( SwingUtilities.isEventDispatchThread() ) cmd.execute();
      else 
      {      
         invokeLater(new Runnable() 
         {
            public void run() 
            {    
               cmd.execute();
            }
         });
      }
   }
   
   /**
    * Execute a command in the foreground, directly if already on the event dispatch thread.
    * Otherwise the command is wrapped with the Object instance stating the start
    * and end of the task.
    * @param cmd the command to be executed
    * @param origins the object stating the start and end of the task
    */
   public static void invokeLater(final Command cmd,Originator origins) 
   {
      // When run directly, origins is not used, so no busy or idle marking happens for this path.
      if ( SwingUtilities.isEventDispatchThread() ) cmd.execute();
      else 
      {      
         invokeLater(new Runnable() 
         {
            public void run() 
            {    
               cmd.execute();
            }
         },
         origins);
      }
   }
}
