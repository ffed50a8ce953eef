package util.concurrent;

/**
 * Helps the algorithm track its progress.
 */
public interface Originator
{
   /**
    * Whether a contiguous chunk of processing is under way.
    * @return the busy state.
    */
   public boolean isBusy();
   
   /**
    * Something to execute at the start of a contiguous chunk of processing.
    * @param id the identifier
    */
   public void busy(Object id);
   
   /**
    * Something to execute at the end of a contiguous chunk of processing.
    * @param id the identifier that was used on entry
    */
   public void idle(Object id);
   
   /**
    * Waiting for the originator to become not busy.
    */
   public void waitIdle();
}
