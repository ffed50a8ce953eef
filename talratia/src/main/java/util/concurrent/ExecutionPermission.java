package util.concurrent;

import java.io.Serializable;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

import util.command.UndoableCommand;

/**
 * Once the permission is given, the execution of the command is start immediately.
 */
public class ExecutionPermission implements Serializable
{
   private final UndoableCommand command;
   private final Semaphore semaphore;
   
   /**
    * Create a permission.
    * @param initial set initial state
    * @param command the command to do/undo
    */
   public ExecutionPermission(boolean initial,UndoableCommand command)
   {
      this.command = command;
      
      // A true initial leaves one permit; a false initial leaves none, and the
      // caller blocks until a give from another thread.
      semaphore = new Semaphore(initial ? 0 : 1);

      if ( initial )
      {
         semaphore.release();
         command.execute();
      }
      else
      {
         try
         {
            // Takes the only permit, so the next await or deny blocks until give is called.
            semaphore.acquire();
         }
         catch ( InterruptedException ex )
         {
            Logger.getLogger(ExecutionPermission.class.getName()).log(Level.SEVERE,null,ex);
         }
         // The command is undone even if the acquire was interrupted.
         command.undo();
      }
   }
   
   public void deny()
   {
      try
      {
         // The undo happens only after a permit is obtained; if interrupted, nothing is undone.
         semaphore.acquire();
         command.undo();
      }
      catch ( InterruptedException ex )
      {
         Logger.getLogger(ExecutionPermission.class.getName()).log(Level.SEVERE,null,ex);
      }
   }

   public void give()
   {
      // Each give adds a permit, and permits pile up, so n gives let n later awaits pass.
      semaphore.release();
      command.execute();
   }
   
   public void await()
   {
      try
      {
         semaphore.acquire();
      }
      catch ( InterruptedException ex )
      {
         Logger.getLogger(ExecutionPermission.class.getName()).log(Level.SEVERE,null,ex);
      }
   }
}
