/*
 * Asks for a file name in a dialog and writes the table as fixed-width plain text into the Output
 * directory. show() builds and opens the dialog. OkAction stores the name with a .txt suffix,
 * submits a Creator to Background and hides the dialog. Creator resolves the file through
 * NameGuard, deletes any existing file and calls print_to. print_to writes the header row and the
 * rows in the view's column and row order, right-aligned to per-column widths. The name field is
 * shared between the dialog handler and the background Creator, so both touch it only under this
 * object's lock.
 */
package talratia.output;

import components.buttons.ButtonAction;
import components.edit.EditableItem;
import components.edit.EditableString;

import talratia.data.NameGuard;
import talratia.directory.Output;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.table.TableModel;

import swinggui.table.SwingTable;

import util.command.Command;
import util.concurrent.Background;
import util.concurrent.GuardedBy;
import util.concurrent.SmallGuiTask;
import util.concurrent.ThreadConfined;
import util.concurrent.ToInvokeLater;
import util.gui.ButtonIF;
import util.gui.DialogIF;
import util.gui.DialogModel;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.RenderingTableModel;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.gui.gridbag.Rendering;
import util.html.HtmlCode;

public class TextTable implements Gui
{
   private final TableModel tableModel;
   @ThreadConfined("EDT") private DialogIF dialog;
   /**
    * Written by OkAction and read by Creator, possibly on another thread.
    */
   @GuardedBy("this") private String name;
   private final EditableString dataName;
   
   
   public TextTable(TableModel model)
   { 
      tableModel = model;
      dataName = new EditableString("Name:", EditableItem.Style.OK);
   }
   
   
   private GridBag grid;
   
   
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
         dataName.setInitial("<Name of text file>");
         dataName.setToolTipText("Name of the new text file");         
         dataName.addActionListener(new OkAction());         
         grid.add(dataName.gui(), 0,0);
                  
         ButtonIF cancel = grid.create(new ButtonAction("Cancel", 
                                                        "Do not create file", 
                                                        new CancelAction()));       
         grid.add(cancel, new Rendering(2,2).west());              
      }
   }
   

   public void show()
   {
      DialogModel model = new DialogModel(null, "Talratia - Export Table as text file", gui());
      dialog = gui().create(model);
      
      dialog.setVisible(true);      
      gui().fixSizes();
   }


   private class OkAction implements ActionListener
   {
      @Override public void actionPerformed(ActionEvent e)
      {
         final String suffix = ".txt";
         
         synchronized (TextTable.this)
         {
            // Entering report gives report.txt; report.txt is kept as it is.
            name = dataName.value();
         
            if (!name.endsWith(suffix))
               name += suffix;
         }

         // The file is written in the background, so the dialog closes without waiting for it.
         Background.submit(new Creator());  
         dialog.setVisible(false);
      }
   }
   
   
   private class CancelAction implements Command
   {
      @ToInvokeLater
      @Override public void execute() { dialog.setVisible(false); }
   }
   
   
   private class Creator implements Callable<File>
   {
      @Override public File call()
      {
         try
         {
            File file;
          
            synchronized (TextTable.this)
            { file = new File(new Output().dir(), name); }
            
            // The file written is the one NameGuard's future yields, not necessarily the path
            // built above.
            file = new NameGuard(file).future().get();
            
            if (file.exists())
               file.delete();
            
            print_to(file);
            
            return file;
         } 
         
         catch (RuntimeException runtimeEx)
         {
            // Runtime failures are logged and rethrown unchanged. Checked ones, such as an
            // IOException from writing, are logged and replaced by DontContinueException.
            ErrorLogger.log("Table could not be saved", runtimeEx);   
            throw runtimeEx;
         }
         catch (Exception ex)
         { 
            ErrorLogger.log("Table could not be saved", ex);
            throw new DontContinueException();
         }
      }
   }
   
   
   private String cell(int r, int c)
   {
      String elem = getString(tableModel.getValueAt(r, c));
      // Every space is removed, not only outer ones, so "1 234" becomes "1234". An empty result is
      // written as "-" so each column keeps a visible entry.
      elem = elem.replaceAll(Pattern.quote(" "), "");
      
      if (0 >= elem.length())
         elem = "-";
      
      return elem;
   }
   
   
   private String header(int c)
   {
      String columnHeader = getString(tableModel.getColumnName(c));
      // Each non-word character becomes an underscore, so a header such as "Net price" is written
      // as "Net_price" and stays one token.
      columnHeader = columnHeader.replaceAll("\\W", "_").trim();
      return columnHeader.replaceAll(Pattern.quote(" "), "");
   }
   
   
   private int width(int col)
   {
      // The +1 reserves a leading space that separates columns. For example, cells "12" and "-"
      // with header "Qty" give max(3, 2, 4) = 4.
      int maxw = 0;
      for (int r = 0; r < tableModel.getRowCount(); r++)
      {
         String elem = cell(r, col);
         maxw = Math.max(maxw, elem.length()+1);
      }
      String columnHeader = header(col);
      maxw = Math.max(maxw, columnHeader.length()+1);
      
      return maxw;
   }
   
   
   private String getString(Object object)
   {
      String result = "";

      // Values are converted to text with HTML markup removed and outer whitespace trimmed; null,
      // or a failed conversion, gives an empty string.
      try { result = object == null ? "" : HtmlCode.textOnly(object.toString()).trim(); }
      catch (IllegalAccessException ex)
      { Logger.getLogger("global").log(Level.SEVERE, null, ex); }
      
      return result;
   }
   
   
   private String pad(String original, int width)
   {
      StringBuilder builder = new StringBuilder(original);
      
      // Pads on the left, which right-aligns the value; a string already at or over the width is
      // returned unchanged, never cut.
      while (builder.length() < width)
         builder.insert(0, " ");
      
      return builder.toString();
   }

   
   private void print_to(File file) throws IOException
   {
      final StringBuilder output = new StringBuilder();
      
      // Keyed by model column index, so lookups below must convert view indices first.
      final Map<Integer, Integer> width = new HashMap<Integer, Integer>();
      
      // The file is opened, and any content truncated, before the text is built; everything is
      // written in one go afterwards.
      FileWriter writer = new FileWriter(file);
      
      new SmallGuiTask()
      { @Override public void run()
         {
            SwingTable table = RenderingTableModel.class.isInstance(tableModel) ?
                                     new SwingTable((RenderingTableModel)tableModel) :
                                     new SwingTable(tableModel);
            for (int c = 0; c < table.getColumnCount(); c++)
            {
               int modelC = table.convertColumnIndexToModel(c);
               // Widths are measured over all rows of the model.
               width.put(modelC, width(modelC));
            }

            for (int c = 0; c < table.getColumnCount(); c++)
            {
               int modelC = table.convertColumnIndexToModel(c);
               // Columns are written in the view's order, each read through its model index.
               String cname = header(modelC);
               cname = pad(cname, width.get(modelC));
               output.append(cname);
            }
            
            // Rows end with a CR LF pair.
            output.append("\r\n");
            
            for (int r = 0; r < table.getRowCount(); r++)
            {
               for (int c = 0; c < table.getColumnCount(); c++)
               {
                  int modelC = table.convertColumnIndexToModel(c);
                  // Rows are converted to model indices as well, so the view's row order is what
                  // gets written.
                  String elem = cell(table.convertRowIndexToModel(r), modelC);
                  elem = pad(elem, width.get(modelC));
                  output.append(elem);           
               }
               output.append("\r\n");
            }
         }
      };         
      writer.write(output.toString());
      writer.close();
   }
}
