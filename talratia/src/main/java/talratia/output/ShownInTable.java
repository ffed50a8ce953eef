package talratia.output;

import util.gui.gridbag.Gui;

//  This is an interface for a class represented in a table.
public interface ShownInTable extends Gui{
}
