package talratia.book;

import talratia.gui.EnabledSet;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReference;

import util.concurrent.Background;
import util.gui.DialogIF;
import util.gui.DialogModel;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;

/**
 * Disables and enables Gui; hides the info dialog when Gui is enabled
 */
public class AccessControl implements Gui, Serializable {
	
	private GridBag grid;
	private final AtomicReference<DialogIF> dialog = new AtomicReference<DialogIF>();
	private final EnabledSet set;
	private volatile boolean visible;
	private final String title;
	private final String info;
	
	public static final long serialVersionUID = 190308L;
	
	/** Creates a new instance of AccessControl */
	public AccessControl(String title, String info, EnabledSet enabler) {
		this.set = enabler;
		this.title = title;
		this.info = info;
		visible = false;
	}
        
	/**
	 * Creates the Gui.Used alsto create a dialog. 
	 */
	public synchronized GridBag gui(){
		if(grid == null){
			GridFactory factory = new GridFactory(new GuiBuilder());
			grid = factory.create();
		}
		return grid;
	}
	
	private class GuiBuilder implements GridBuilder {
		public void build(GridBag grid){
			grid.addLabel("<HTML><h2> " + info + "... </h2></HTML>");
			dialog.set(grid.create(new DialogModel(null, 
												   "Talratia - " + title, 
												   grid)));
			// Non-modal, so showing it does not block the calling thread.
			dialog.get().setModal(false);
		}
    }	
	
    /**
     * The set is disabled later through Background.invokeLater, not before this method returns.
     */
    public void disable(){
		Runnable later = new Runnable(){
			public void run(){
				AccessControl.this.set.disable();
			}
		};
		Background.invokeLater(later);
    }
	
    public void enable(){
		Runnable later = new Runnable(){
			public void run(){
				// The dialog is hidden before the set is re-enabled, and only when the visible
				// flag is set.
				if(visible){
					dialog.get().setVisible(false);
				}
				AccessControl.this.set.enable();
			}
		};
		Background.invokeLater(later);
    }	
	
}
