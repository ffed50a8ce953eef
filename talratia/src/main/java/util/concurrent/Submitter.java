package util.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * An Object with a possible role as Mediator, assuming the 
 * interface of a Submitter.
 *
 */
public interface Submitter {

    /**
     * Invokes Callable<T> task
     *
     * @throws RejectedExecutionException if the task cannot be scheduled
     * for execution
     * @throws NullPointerException if the task is null
     */
    public<T> Future<T> submit(Callable<T> task);


    /**
     *
     * Invokes Runnable task.
     *
     * @throws RejectedExecutionException if the task cannot be scheduled
     * for execution
     * @throws NullPointerException if the task is null
     */
     public Future<?> submit(Runnable task);


    /**
     * Returns the ExecutorService.
     */
     public ExecutorService service();


     /** 
      * Returns True if the current Thread is from ExecutorService.
      */
     public boolean isSubmitterThread();


}
