package talratia.transformations;

import components.lists.Operation;

import talratia.data.DataList;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import matrix.BaseVec;

import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.ListIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;

/**Groups all transformation operations that can be selected in one menu into one class. */
public class Operations implements Gui, Serializable
{
///////////////////////////// dataStructure ////////////////////////////////

  private final  DeleteVariable delete;
  /**
   * Rename and delete are kept in fields as well as in the map, because the GUI builder places
   * them directly in rows 0 and 1.
   */
  private final RenameVariable rename;
  /**Enables access to an operation by its class. */
  private final Map<Class<? extends Operation>,Operation> operations = new HashMap<Class<? extends Operation>,Operation>();
  /**The GUI */
  private GridBag grid;
  /**Version UID for serialization. */
  public static final long serialVersionUID = 190308;

//////////////////////////////// constructor ////////////////////////////////

  /**Constructor
   * @param data object with datasets.
   * @param list to which operations are applied.
   */
  public Operations(DataList data, ListIF<BaseVec> list)
    {this.rename = new RenameVariable(data,list,BaseVec.class);
     this.rename.setToolTipText("Rename a variable.  New name must be unique. ");
     operations.put(RenameVariable.class,this.rename);
     this.delete = new DeleteVariable(data,list);
     this.delete.setToolTipText("Delete a variable.  File may also be deleted. ");
     // The map is keyed by concrete operation class, so operation() only finds RenameVariable and
     // DeleteVariable.
     operations.put(DeleteVariable.class,delete); }

////////////////////////////// Gui /////////////////////////////////////////

  @Override
  public synchronized GridBag gui()
    {if (grid==null)
       grid = new GridFactory(new GuiBuilder()).create();
     return grid; }

  /**The builder of the gui. */
  private class GuiBuilder implements GridBuilder
    {@Override
     public void build(GridBag grid)
       {grid.add(Operations.this.rename.trigger().gui(),0,0);
        grid.add(Operations.this.delete.trigger().gui(),0,1); }}

  /**@return the instance of the operation having the given class. */
  @SuppressWarnings("unchecked")
  public <T extends Operation> T operation(Class<T> type)
    {return (T) type.cast(operations.get(type)); }
}
