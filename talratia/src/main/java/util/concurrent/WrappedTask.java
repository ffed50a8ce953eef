package util.concurrent;

import talratia.exception.ErrorLogger;

import java.util.concurrent.Callable;
import java.util.logging.Level;

/**
 * Class WrappedTask wraps a Callable task to a Callable
 * with origin Monitor info.
 *
 */
public class WrappedTask<T> implements Callable<T> {



    /**
     * The task to be executed.
     */
    private final Callable<T> task;



    /**
     * The origins of the task. The origins will indicate
     * to the user, the main GUI components, the particular
     * task that has been started, if it is
     * a notable task, to inform the user about.
     */
    private final Originator origins;





    /**
     * Constructs a Task Sequence with the
     * origin being an EmptyOrigin.
     *
     * @param Callable<T> task
     */
    public WrappedTask(final Callable<T> task){
           this(task, new EmptyOriginator());
    }




    /**
     * Constructs a Task Sequence Command with a specified
     * origin.
     *
     * @param Callable<T> task
     * @param Originator origins
     */
    public WrappedTask(final Callable<T> task, final Originator origins){
        super();
        this.task = task;
        this.origins = origins;
        // The origin is marked busy when the wrapper is constructed, not when call() begins, so
        // building a wrapper that is never called leaves it busy.
        origins.busy(task);
    }




    /**
     * Error message.
     */
    private String errorMessage(){
        return "Background task fails";
    }


    /**
     * Executes a task on this thread. When it finished,
     * the origin object is removed.
     */
    @Override
    public T call() throws Exception{

        T result = null;

        try{
            result = task.call();
        }
        catch(Error err){
            ErrorLogger.get().log(Level.SEVERE, errorMessage(), err);
            throw err;
        }
        catch(RuntimeException e){
            ErrorLogger.get().log(Level.SEVERE, errorMessage(), e);
            throw e;
        }
        catch(Exception ex){
            // Checked exceptions are logged at WARNING, while errors and runtime exceptions are
            // logged at SEVERE.
            ErrorLogger.get().log(Level.WARNING, errorMessage(), ex);
            throw ex;
        }
        finally{
            // Runs on every outcome, so each call() ends the busy state started in the
            // constructor.
            origins.idle(task);
        }

        return result;
    }
}
