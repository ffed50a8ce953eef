package talratia.book;

import talratia.gui.Enabled;

import java.io.Serializable;

import util.concurrent.Gate;
import util.gui.PanelIF;
import util.gui.gridbag.Gui;
import util.html.HtmlCode;

/**
 * A page in the tabbed pane.
 *
 * This is responsible for doing its task.
 */
public interface Page extends Enabled, Serializable {

    /**
     * Gate telling whether the page currently holds valid input.
     */
    public abstract Gate valid();

    public Gui input();

    public Gui output();

    public HtmlCode description();

    public void setOutput(PanelIF gui);
    
    /**
     * Whether the page shows a header row.
     */
    public boolean hasHeader();

    /**
     * Also used in the names of the saved help files.
     */
    public String name();
    
    /**
     * Align the margin columns with the others.
     */
    public void resize();
}
