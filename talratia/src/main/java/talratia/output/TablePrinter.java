/*
 * Prints a table model, headed by the text of its TableTitle, on a single page scaled to fit the
 * paper. gui() builds a grid once with a Print button. Its Job opens the printer dialog and hands
 * this object to the PrinterJob as the Printable. For page 0, print() builds a fresh SwingTable
 * from the model, frames and sizes its header and body, and paints title, header and rows stacked
 * downward under one uniform scale.
 */
package talratia.output;

import components.buttons.ButtonAction;

import talratia.exception.ErrorLogger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.table.TableModel;

import swinggui.table.SwingTable;

import util.command.Command;
import util.command.GuiTask;
import util.concurrent.GuardedBy;
import util.concurrent.SmallGuiTask;
import util.gui.ButtonIF;
import util.gui.ComponentIF;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.RenderingTableModel;
import util.gui.TableIF;
import util.gui.TextIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Rendering;
import util.patterns.HolderProxy;

public class TablePrinter implements TableOrnament, Printable
{
   private final TableTitle title;
   private final TableModel model;
   
   /**
    * Created at most once, on the first gui() call, under this object's lock.
    */
   @GuardedBy("this") private GridBag grid;
   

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
                           new ButtonAction("Print", 
                                            "Print table using a printer", 
                                            new GuiTask(new Job())));          
         button.setEnabled(true);
         grid.add(button, "button", new Rendering(0,0));
      }
   }

   
   private class Job implements Command
   {
      @Override public void execute()
      {
         PrinterJob printJob = PrinterJob.getPrinterJob();
         printJob.setPrintable(TablePrinter.this);
         // If the dialog is cancelled, nothing is printed; printing errors are logged and not
         // passed to the caller.
         if (printJob.printDialog())
            try { printJob.print(); } catch (Exception ex)
            { ErrorLogger.log("Table not printed", ex); }
      }      
   }
   
   public TablePrinter(TableTitle title, TableModel model) 
   { 
      this.title = title;
      this.model = model; 
   }

   
   @Override public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) 
                               throws PrinterException
   {
      // Only page 0 exists; any other index returns NO_SUCH_PAGE, which tells the print system the
      // document has ended.
      int returnValue = NO_SUCH_PAGE;
         
      if (pageIndex == 0) 
      {
         // Create a table.
         final HolderProxy<TableIF> proxy = new HolderProxy<TableIF>(null);
         
         new SmallGuiTask()
         { @Override public void run()
            { 
               // A RenderingTableModel gets the SwingTable constructor that takes it as such; any
               // other model uses the plain constructor.
               proxy.set(RenderingTableModel.class.isInstance(model) ?
                             new SwingTable((RenderingTableModel)model) :
                             new SwingTable(model));
            }
         };
         TableIF table = proxy.get();
         // Frame the header and the table.
         JComponent header = table.getTableHeader();
         
         // The header frame has no bottom edge and the body frame below has no top edge, so
         // together they draw one rectangle around header and rows.
         Border border = BorderFactory.createMatteBorder(1,1,0,1, Color.darkGray);
         Border margin = BorderFactory.createEmptyBorder(2,2,0,2);
         header.setBorder(new CompoundBorder(border, margin));
           
         border = BorderFactory.createMatteBorder(0,1,1,1, Color.darkGray);
         margin = BorderFactory.createEmptyBorder(0,2,2,2);     
         table.setBorder(new CompoundBorder(border, margin));
         // The new table is in no window, so it is given its own size, as wide as its columns,
         // before painting.
         int width = table.getColumnModel().getTotalColumnWidth();
         header.setSize(width, header.getPreferredSize().height);
         table.setSize(new Dimension(width, table.getPreferredSize().height));
         
         
         Graphics2D g = (Graphics2D) graphics;   
         AffineTransform original = g.getTransform();   
         
         g.setPaint(Color.black);
 
         // Draw the table.  
         int minx = (int)Math.ceil(pageFormat.getImageableX());
         int miny = (int)Math.ceil(pageFormat.getImageableY());
         double printableWidth = pageFormat.getImageableWidth();
         double printableHeight = pageFormat.getImageableHeight();
         
         // Calling gui() on the title builds its grid if needed; its text component supplies both
         // the painted title and the size used for layout.
         ComponentIF description = title.gui().get(TextIF.class);
         double needsW = Math.max(description.getSize().getWidth(), table.getSize().getWidth());
         // The gaps of 15 under the title and 2 under the header must match the translations
         // applied while painting, or the computed scale would not fit what is drawn.
         double needsH = description.getSize().getHeight() + 15 + header.getSize().getHeight() + 2
                         + table.getSize().getHeight();
         
         // The smaller ratio wins so both dimensions fit. For example, an imageable area of
         // 468x648 with needs of 600x400 gives min(0.78, 1.62) = 0.78; content smaller than the
         // page is enlarged.
         double scale = Math.min(printableWidth/needsW, printableHeight/needsH);
         
         AffineTransform scaleTransform = 
                         AffineTransform.getScaleInstance(scale, scale);
         AffineTransform originTransform = 
                         AffineTransform.getTranslateInstance(minx,miny);
         
         // preConcatenate makes the combined transform scale first and then move to the imageable
         // origin, so minx and miny stay in page units.
         scaleTransform.preConcatenate(originTransform);
         
         g.transform(scaleTransform);
         
         description.paint(g);
         
         // This translation is applied inside the already scaled transform, so it is given in
         // unscaled units.
         AffineTransform belowDescription =
                  AffineTransform.getTranslateInstance(0, description.getSize().getHeight() + 15);
         
         g.transform(belowDescription);
         
         header.paint(g);
         // Same 2-unit gap as counted in needsH.
         g.transform(AffineTransform.getTranslateInstance(0
                               , header.getSize().getHeight() + 2));
         table.paint(g);  
         // Restores the transform the print system passed in, undoing the scale and both
         // translations.
         g.setTransform(original);
            
         returnValue = PAGE_EXISTS;
      }
            
      return returnValue;
   }


   @Override public boolean maxWidth()
   { return false; }


   @Override public boolean below()
   { return true; }
}
