package util.concurrent;

import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

import util.command.Command;

/**
 * WorkerAction manages communication with a SwingWorker.
 * It submits and monitors a task, and in 2 phases, awaits
 * the result, and executes, preferably on the EDT thread
 * thereby being able to edit and draw GUI elements directly.
 *
 *
 */
public abstract class WorkerAction<T> implements Command {

    /**
     * Task, to be run on a background thread.
     */
    protected abstract T doInBackground()
            throws Exception;


    /**
     * Done method prepares for execution, probably 
     * on the EDT thread.
     */
    protected abstract void done(T result);


     /**
      * Final Task. Runs afterwards.
      */
     protected abstract void finalTask();


    /**
     * Executing this thread will create a SwingWorker,
     * and execute it.
     * It makes sure to run on the EDT Thread, so from
     * this point on, SwingWorker will run smoothly.
     */
    @Override
    public void execute(){
        
        // The SwingWorker is created and started inside this invokeAndWait call, and execute()
        // returns only after that call completes.
        Background.invokeAndWait(
                new Runnable(){
                    @Override
                    public void run(){
                           // constructs SwingWorker Worker
                           // and starts its execution.
                           new Worker().execute();
                    }
               });
    }

    /**
     * Creates a private class, extending SwingWorker handling the
     * swingworker monitoring. Note that this class calls its
     * enclosing class WorkerAction.
     *
     */
    private class Worker extends SwingWorker<T, Object> {


        @Override
        protected T doInBackground() throws Exception{
               // Runs on the SwingWorker background thread, so the subclass doInBackground() must
               // not touch GUI components.
               return WorkerAction.this.doInBackground();
        }




        @Override
        protected void done() {
            // SwingWorker calls done() on the EDT, so the subclass done() and finalTask() both run
            // there.
            try {
                // get() returns the result of doInBackground();
                // finalTask() runs afterwards in any case.
                final T created = get();
                WorkerAction.this.done(created);
            }
            catch(InterruptedException ex) {
                // On interruption or on an exception from doInBackground(), done(T) is skipped and
                // the failure is only logged.
                Logger.getLogger("global").log(Level.SEVERE, null, ex);
            }
           
             catch (ExecutionException ex) {
                  Logger.getLogger("global").log(Level.SEVERE, null, ex);
             }
             finally{
            	 // Runs whether or not the result was obtained, and after done(T) when it was.
            	 finalTask();
             }
        }
    }




}
