/*
 * Offers an Export button that writes its table model to a text file. The grid is built once in
 * gui(). Pressing the button runs the Export command through a GuiTask, which opens a new
 * TextTable dialog for the same model.
 */
package talratia.output;

import components.buttons.ButtonAction;

import javax.swing.table.TableModel;

import util.command.Command;
import util.command.GuiTask;
import util.concurrent.GuardedBy;
import util.gui.ButtonIF;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Rendering;

public class TextExport implements TableOrnament
{
   private final TableModel model;
   /**
    * Created lazily under this object's lock and then reused.
    */
   @GuardedBy("this") private GridBag grid;
   
   
   public TextExport(TableModel model) 
   { this.model = model; }

   
   @Override public boolean maxWidth()
   { return false; }

   
   @Override public boolean below()
   { return true; }

   
   @Override public synchronized GridBag gui()
   {
      if (grid==null)
         grid = new GridFactory(new GuiBuilder()).create();
      return grid;
   }
   
   
   private class GuiBuilder implements GridBuilder
   {
      @Override public void build(GridBag grid)
      {
         ButtonIF button = grid.create(ButtonIF.class, 
                                       new ButtonAction("Export", 
                                                        "Create text file containing the table above", 
                                                        new GuiTask(new Export()))); 
         
         button.setEnabled(true);
         grid.add(button, "button", new Rendering(0,0));
      }
   }

   
   private class Export implements Command
   {
      /**
       * Each press creates a separate TextTable, so no dialog state carries over between exports.
       */
      @Override public void execute() { new TextTable(model).show(); }      
   }
}
