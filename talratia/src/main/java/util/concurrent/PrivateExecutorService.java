/*
 * Runs submitted tasks one at a time on its own single background thread, keeping only the most
 * recently submitted future so isBusy can report whether that task is still pending. Tasks are
 * wrapped as in Background, but no 20-second waiter is started, so Background.cancelAll does not
 * reach them.
 */
package util.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Execute one task in the background.
 *
 */
public class PrivateExecutorService
{
   private final ExecutorService service;
   private final AtomicReference<Future> future;
  
   public PrivateExecutorService()
   {
      future = new AtomicReference<Future>();
      service = Executors.newSingleThreadExecutor(new Factory());
   }
   
   /**
    * Same naming, priority and deadlock-observer registration as BackgroundThreadFactory.
    */
   private static class Factory implements ThreadFactory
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
   
   public <T> Future<T> submit(Callable<T> task)
   {
      Future<T> future_ = service.submit(new WrappedTask(task));
      
      future.set(future_);
      
      return future_;
   }

   public <T> Future<T> submitAndMonitor(Callable<T> task)
   {
      Future<T> future_ = service.submit(new WrappedMonitoredTask(task));
      
      future.set(future_);

      return future_;
   }
   
   /**
    * False before the first submit, while the reference is still null.
    */
   public boolean isBusy()
   {
      Future current = future.get();

      return current!=null && !current.isDone();
   }
}
