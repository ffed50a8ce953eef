/*
 * Builds a GridBag with an OK button while it is being constructed, and runs a set of
 * TargetedCommands against that grid with the Open state when show is called. The OK button's
 * listener calls idle on the event's source as an Originator. Commands must be added before show
 * is called, or they do not run for it.
 */
package quaneria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import util.concurrent.Background;
import util.concurrent.Originator;
import util.gui.ButtonIF;
import util.gui.gridbag.GridBag;
import util.tests.TargetState;
import util.tests.TargetedCommand;
import util.tests.TargetedCommands;

public class MessageDialog
   {
   /**
    * Set by GuiCreation during construction rather than in the constructor body.
    */
   private GridBag grid;
   private final TargetedCommands commands;

   public static final TargetState open = new TargetState("Open");

   public MessageDialog()
      {
      // invokeAndWait returns only after GuiCreation has run, so grid is set before commands is
      // created and before gui can be called.
      Background.invokeAndWait(new GuiCreation()); // on proxied or regular components
      this.commands = new TargetedCommands();
      }

   public GridBag gui() { return grid; }

   private class GuiCreation implements Runnable
      {
      @Override public void run()
         {
         grid = new GridBag();
         ButtonIF ok = grid.create(ButtonIF.class, "ok", "OK");
         ok.addActionListener(new OkAction());
         grid.add(ok);
	 }
      }
      
   private class OkAction implements ActionListener
      {
      @Override public void actionPerformed(ActionEvent e)
         {
         // The event source must implement Originator, or the cast throws ClassCastException.
         Originator.class.cast(e.getSource()).idle(this);
         }
	 
      }
      
   public void add(TargetedCommand<GridBag> command) { commands.add(command); }

   public void show()
      {
      // Runs the commands registered through add for the Open state against the grid.
      commands.execute(open, gui());
      }
   }
