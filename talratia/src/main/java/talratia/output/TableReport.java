/*
 * Adds an HTML copy of a table, captioned with its TableTitle's text, to the Report. gui() builds
 * a grid once with a Report button. Its Job renders the model into a new SwingTable and converts
 * title and table to HTML. It then logs an info message and passes the HTML string to Report.add.
 */
package talratia.output;

import components.buttons.ButtonAction;

import talratia.exception.ErrorLogger;

import java.util.logging.Level;

import javax.swing.table.TableModel;

import swinggui.table.SwingTable;

import util.command.Command;
import util.concurrent.SmallGuiTask;
import util.gui.ButtonIF;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.RenderingTableModel;
import util.gui.TextIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Rendering;
import util.html.HtmlCode;

public class TableReport implements TableOrnament
{
   private final TableModel model;
   private final TableTitle title;
   
   /**
    * Built at most once, inside the synchronized gui().
    */
   private GridBag grid;
   
   
   public TableReport(TableTitle title, TableModel model) 
   { 
      this.title = title;
      this.model = model; 
   }

   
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
                                       new ButtonAction("Report", "Add table to report", new Job()));          
         button.setEnabled(true);
         grid.add(button, "button", new Rendering(0,0));                 
      }
   }

   
   @Override public boolean maxWidth()
   { return false; }

   
   @Override public boolean below()
   { return true; }

   
   private class Job implements Command
   {
      @Override public void execute()
      {
         // Collects the HTML produced inside the task; it is final so the anonymous task can
         // append to it.
         final StringBuilder appended = new StringBuilder();
         
         new SmallGuiTask()
         { @Override public void run()
            {
               // A RenderingTableModel gets the SwingTable constructor that takes it as such;
               // other models use the plain one.
               SwingTable table = RenderingTableModel.class.isInstance(model) ?
                           new SwingTable((RenderingTableModel)model) :
                           new SwingTable(model);

               appended.append(new HtmlCode()
                                     .table(title.gui().get(TextIF.class).getText(), 
                                            table)
                                     .toAppendableString());
            }
         };
         
         ErrorLogger.get().log(Level.INFO, "Added to Report");         
         // Whatever the builder holds at this point is what the report receives.
         Report.add(appended.toString());
      }      
   }
}
