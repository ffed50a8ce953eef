package util.concurrent;

import talratia.exception.ErrorLogger;

import java.util.concurrent.Callable;
import java.util.logging.Level;

import util.command.Command;

/**
 * Class WrappedRunnable wraps a Runnable to a Callable
 * with origin Monitor info.
 *
 */
public class WrappedRunnable implements Callable<Boolean> {



    /**
     * The task to be executed.
     */
    private final Runnable task;



    /**
     * The origins of the task. The origins will indicate
     * to the user, the main GUI components, the particular
     * task that has been started, if it is
     * a notable task, to inform the user about.
     */
    private final Originator origins;





    /**
     * Constructs a WrappedRunnable task with the
     * origin being an EmptyOrigin.
     *
     * @param Runnable task
     */
    public WrappedRunnable(final Runnable task){
           this(task, new EmptyOriginator());
    }




    /**
     * Constructs a WrappedRunnable with a specified
     * origin.
     *
     * @param Runnable task
     * @param Originator origins
     */
    public WrappedRunnable(final Runnable task, final Originator origins){
        super();
        this.task = task;
        this.origins = origins;
        // The task is marked busy as soon as the wrapper is built, before it runs, so the origin
        // shows it as busy even while it waits in a queue.
        origins.busy(this.task);
    }



    /**
     * Constructs a WrappedRunnable with a specified
     * Command being run.
     *
     * @param Command task.
     */
    public WrappedRunnable(final Command task){
        this(task, new EmptyOriginator());
    }



    /**
     * Constructs a WrappedRunnable with a specified
     * Command being run.
     *
     * @param Command task
     * @param Originator origins
     */
    public WrappedRunnable(final Command task, final Originator origins){
        super();
        // A Command is adapted to a Runnable here, and that adapter, not the Command itself, is
        // the object passed to busy() and idle().
        this.task = new CommandWrapper(task);
        this.origins = origins;
        origins.busy(this.task);
    }



    /**
     * Data structure holding a Command executing.
     */
    private static class CommandWrapper implements Runnable{

        private final Command command;

        public CommandWrapper(final Command command){
            super();
            this.command = command;
        }

        @Override
        public void run(){
            this.command.execute();
        }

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
    public Boolean call() {



        // Checked exceptions cannot come out of Runnable.run(), so only errors and runtime
        // exceptions need handling.
        try{
            task.run();

        }
        catch(Error err){
            // Failures are logged here and then rethrown, so a caller that also logs them will
            // record them twice.
            ErrorLogger.get().log(Level.SEVERE, errorMessage(), err);
            throw err;
        }
        catch(RuntimeException e){
            ErrorLogger.get().log(Level.SEVERE, errorMessage(), e);
            throw e;
        }
        finally{
            // idle() is always paired with the busy() call from the constructor, even when the
            // task fails.
            origins.idle(task);
        }

        // Always true on normal return. A failure is reported only through the thrown exception.
        return true;
    }



    /**
     * Returns a Runnable that runs this call() method.
     */
    public Runnable asRunnable(){
        // The adapter drops the Boolean result, and exceptions from call() still propagate out of
        // run().
        return new Runnable(){
            @Override
            public void run(){
                WrappedRunnable.this.call();
            }
        };
    }


}
