/*
 * Adds an Export button below a table; pressing it opens a SasTable dialog on the same table
 * model, which writes the table to a SAS data set.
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

//  A class for exporting the text in the table above
// to a SasTable  
public class SasExport implements TableOrnament{
    private final TableModel model;
    
    @GuardedBy("this") private GridBag grid;
      
    public SasExport( TableModel model){

        this.model= model;
    }

    public boolean maxWidth() { return false; }
    public boolean below() { return true;}

    /**
     * The grid is built lazily and only once under the lock, so every caller gets the same grid
     * and the button is created on the first request.
     */
    public synchronized GridBag gui() {
        if (grid == null) grid= new GridFactory(new GuiBuilder() ).create();
        return grid;
    }
    
    private class GuiBuilder implements GridBuilder{
        public void build(GridBag grid) {

            ButtonAction action= new ButtonAction( "Export", 
                "Create SAS data set containing the table above",
                new GuiTask( new Export() ) );
            
            ButtonIF button= grid.create(ButtonIF.class, action);
                button.setEnabled(true);

            grid.add( button, "button", new Rendering( 0,0 ) );
        }
    }
    
    private class Export implements Command{
        /**
         * A new dialog is opened for each press.
         */
        public void execute(){
            new SasTable( model).show();
        }
    }
}
