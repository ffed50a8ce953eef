package talratia.output;

import util.gui.gridbag.Gui;

// This interface represents a GUI ornament that is displayed together with a table,
// either below it or at the top.

public interface TableOrnament extends Gui{
    
    // Returns true if this GUI ornament should get the full width
    public boolean maxWidth();
    
    // Returns true if this ornament should be placed below
    public boolean below();
}
