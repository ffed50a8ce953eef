/*
 * Asks for a data set name, then builds a SAS program from the table and runs it in the
 * background. An action event from the name field adds the data suffix to the name, hides the
 * dialog and submits a Creator. Creator makes the path in the Output directory, removes an
 * existing file, generates the code and waits for the SasJob. The code lists the columns in the
 * table's view order and pads string cells to their column width, so they match the $CHAR
 * informats.
 */
package talratia.output;

import components.buttons.ButtonAction;
import components.edit.EditableItem;
import components.edit.EditableString;

import talratia.data.NameGuard;
import talratia.directory.Output;
import talratia.exception.DomException;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;
import talratia.sas.SasJob;
import talratia.sas.SasName;
import talratia.sas.Suffix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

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
import util.strings.Strings;

// This class is a dialog for writing a table to a Sas data set
public class SasTable implements Gui  {
    private final TableModel tableModel;
    @ThreadConfined("EDT") private DialogIF dialog;
    /**
     * Written by OkAction and read by Creator on a background thread, which is why access is
     * guarded by this.
     */
    @GuardedBy("this") private String name;
    
    private final EditableString sasName;
    
    private GridBag grid;

    public SasTable( TableModel model){
        tableModel= model;
        sasName= new EditableString( "Name:", EditableItem.Style.OK);


    }
    
    // Builds and returns the grid for this dialog
    public synchronized GridBag gui(){
        // Built lazily and only once under the lock, so show() can call gui() several times and
        // get the same grid.
        if ( grid == null ) grid= new GridFactory( new GuiBuilder()  ).create();
        return grid;
    }
    
    // The builder for the grid. 
    private class GuiBuilder implements GridBuilder{
        public void build(GridBag grid) {

            sasName.setInitial("<Name of SAS Data Set>");
            sasName.setToolTipText( "Name of the new SAS data set" );
            
            sasName.addActionListener( new OkAction() );
            
            grid.add( sasName.gui(), 0, 0);
            
            ButtonAction action= new ButtonAction("Cancel", "Do not create SAS data", 
                new CancelAction() );
            ButtonIF cancel= grid.create(action);

            grid.add( cancel, new Rendering(2,2).west() );
        }
    }

    // Shows this dialog
    public void show() {
        DialogModel model= new DialogModel(null, "Talratia - Export Table to SAS", gui() );
        dialog= gui().create(model);
        dialog.setVisible(true);
        
        gui().fixSizes();
    }
            
    // The listener for the OK button
    private class OkAction implements ActionListener{
        public void actionPerformed(ActionEvent e) {
            // The first value of the data suffix list is the one appended; a name that already
            // ends with it is kept as it is.
            String suffix= Suffix.data().values().get(0);
            
            synchronized(SasTable.this){
                name= sasName.value();

                if (! name.endsWith(suffix) ) name= name+suffix;
            }
            
            // The name is set before Creator is submitted, so Creator reads the value typed for
            // this action.
            Background.submit( new Creator() );
            
            dialog.setVisible(false);
        }
    }
    
    // The listener for the Cancel button
    private class CancelAction implements Command{
        @ToInvokeLater
        public void execute() { dialog.setVisible(false); }
    }
    
    // Creates the SAS data set by running a SAS job. If the file exists it is deleted first
    private class Creator implements Callable<File>{
        
        public File call( ){
            try {
                File file; 
                
                synchronized( SasTable.this ){
                    file = new File( new Output().dir(), name );
                }
                
                // Waits for the NameGuard future, so the path used from here on is the one it
                // yields, not necessarily the one built above.
                file= new NameGuard( file ).future().get();
                
                // Any existing file is removed before the job creates the data set.
                if ( file.exists() ) file.delete();
                
                // submit().get() blocks this background thread until the job reports its result;
                // false becomes a DomException, which one of the handlers below logs.
                if ( ! new SasJob( code(file) ).submit().get() ) 
                    throw new DomException();
                
                return file;
            } catch ( RuntimeException exr) {
                ErrorLogger.log("Table could not be saved", exr);
                throw exr;
            } catch (Exception ex) {
                ErrorLogger.log("Table could not be saved", ex);
                throw new DontContinueException();
            }
        }
    } 
      
    // returns the maximum width of the string with a particular column in the model
    private int width(int col){
        int maxw=0;
        for (int r=0; r< tableModel.getRowCount(); r++){
            // A null cell counts as empty.
            Object value= tableModel.getValueAt(r, col);
            String elem= value == null ? "" : value.toString();
            maxw= Math.max( maxw, elem.length());
        }
        
        // Example: the values "ab", "abcd" and null give lengths 2, 4 and 0, so the result is 4+1
        // = 5; an empty table gives 1.
        maxw++;
        
        return maxw;
    }
    
    // Returns the string that represents an object without HTML markup
    private String getString( Object object){
        String str= "";
        try {
            // Cell values may carry HTML markup, and only their text goes into the SAS code; on
            // IllegalAccessException the empty string is returned after logging.
            str= object == null ? "" : HtmlCode.textOnly( object.toString() );
        } catch (IllegalAccessException ex) {
            Logger.getLogger("global").log(Level.SEVERE, null, ex);
        }
        return str;
    }
    
    // Returns the SAS code that creates the data set from the table
    private String code(final File file){
        
        // The program has the shape libname, data, input, datalines with one text line per table
        // row, an empty row, then run.
        StringBuilder s= new StringBuilder();
        
        SasJob.appendRow( s, "libname a '"+file.getParent()+"'" );
        
        SasJob.appendRow( s, "data a."+ Suffix.data().shortName(file) );
        
        // Declared final so the anonymous task can append to it and to s; the returned text holds
        // the rows only after the task's run has appended them.
        final StringBuilder names= new StringBuilder();
        
        names.append("input ");
        
        new SmallGuiTask(  ){
            public void run() {
   
                SwingTable table;
                if ( RenderingTableModel.class.isInstance( tableModel ) ){
                    table= new SwingTable( (RenderingTableModel) tableModel);
                }
                else table= new SwingTable( tableModel);
                
                for (int c=0; c<table.getColumnCount(); c++){
                    // Columns are walked in view order and mapped to model indexes, so the input
                    // list and the data lines follow the order of the table's columns.
                    int modelC= table.convertColumnIndexToModel(c);
                    String columnHeader= getString( tableModel.getColumnName(modelC) );
                    String name= new SasName(columnHeader).toString();
                    
                    names.append("  "+name);
                    
                    // Only columns whose class is exactly String get a $CHARw. informat, with w
                    // taken from width(); other columns are listed by name only.
                    if ( tableModel.getColumnClass(modelC) == String.class ) {
                        names.append(" $CHAR"+width(modelC)+"." );
                    }
                }
                
                SasJob.appendRow( s, names.toString() );
                
                SasJob.appendRow( s, "datalines" );
                
                for (int r=0; r<table.getRowCount(); r++){
                    for (int c=0; c<tableModel.getColumnCount(); c++){
                        int modelC= table.convertColumnIndexToModel(c);
                        StringBuilder value= new StringBuilder();
                        
                        if ( tableModel.getColumnClass(modelC) == String.class  ){
                            int width= width(modelC);
                            
                            // Example with width 5: "ab" becomes "ab   " and a space separator
                            // follows, so every value of a string column takes as many characters
                            // as its informat width.
                            StringBuffer elem= new StringBuffer( getString( table.getValueAt(r, c) ) );
                            while( elem.length() < width ) elem.append(' ');
                            
                            value.append(elem);
                        }
                        else value.append( getString( table.getValueAt(r, c) ) );
                        
                        s.append(value.toString() );
                        s.append(' ');
                    }
                    
                    s.append( Strings.nl() );
                }
                
                SasJob.appendRow( s, "" );
                
                SasJob.appendRow( s, "run" );
            }
        };
        
        return s.toString();
    }
}
