/*
 * Constructing a subclass runs its run() through Background.invokeAndWait; Errors and unchecked
 * exceptions pass through unchanged, while any other exception is rethrown wrapped in
 * InternalException.
 */
package util.concurrent;

import util.exceptions.InternalException;

/**
 * Runs code as a small GUI task.
 *
 */
public abstract class SmallGuiTask implements Runnable{

    public SmallGuiTask(){
        super();
        try{
            Background.invokeAndWait(this);
        }
        catch(Error err){
            throw err;
        }
        catch(RuntimeException e){
            throw e;
        }
        catch(Exception ex){
            throw new InternalException(ex);
        }
    }




}
