package util.concurrent;

import java.util.concurrent.Callable;

/**
 * Class WrappedMonitoredTask wraps a Callable task to a Callable
 * with origin Monitor info.
 *
 */
public class WrappedMonitoredTask<T> extends WrappedTask<T> {


    /**
     * The number of slow tasks.
     */
    @GuardedBy(value = "this.class")
    private static int slowTasks = 0;
    
    /**
     * If the Task is slow.
     */
    private volatile boolean slow = false;



    /**
     * Constructs a Monitored Task Sequence with the
     * origin being an EmptyOrigin.
     *
     * @param Callable<T> task
     */
    public WrappedMonitoredTask(final Callable<T> task){
           this(task, new EmptyOriginator());
    }




    /**
     * Constructs a Monitored Task Sequence with a specified
     * origin.
     *
     * @param Callable<T> task
     * @param Originator origins
     */
    public WrappedMonitoredTask(final Callable<T> task, final Originator origins){
            super(task, origins);
    }




    /**
     * Executes a task on this thread. When it finishes,
     * it decrements the number of slow tasks by 1, and
     * if reaching the last one, it eradicates the Background
     * display slow icon.
     *
     */
    @Override
    public T call() throws Exception{

        // Stays null when the wrapped call throws, but then the exception propagates and this
        // value is never returned.
        T result = null;
        try{
            result = super.call();
        }
        catch(RuntimeException exr){
            throw exr;
        }
        catch(Exception ex){
            throw ex;
        }
        finally{
            // The slow flag is never set in this class, so the counter changes only when slow is
            // true.
            if (slow){
                // The counter is static and shared by all instances. The icon is hidden only when
                // the last slow task finishes and the count reaches zero.
                slowTasks--;
                if (slowTasks==0){
                    Background.hideSlow();
                }
            }
        }

        return result;

    }
}
