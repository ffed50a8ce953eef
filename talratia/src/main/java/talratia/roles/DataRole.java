package talratia.roles;

import talratia.data.DatasetIF;

import java.io.Serializable;

import util.lists.AliasedList;

/**
 * Root class of Roles with data
 */
public abstract class DataRole extends RoleWithComboBox<DatasetIF>
  implements Cloneable, Serializable {

  /**
   * Row count shared by data roles that lay out variables.
   */
  protected final static int VARIABLE_ROWS = 20;

  /**
   * Creates a Role whose combo box is empty. The method
   * {@link #addOption(java.lang.Object)} must be used to add options at a
   * later stage.
   * @param list is not <tt>null</tt>
   */
  public DataRole( AliasedList<DatasetIF> list ) {
    super(list, DatasetIF.class);
    // An empty data role starts with the null actor as its actor, so isEmpty holds until a dataset
    // is chosen.
    setActor(nullActor());
  }


  /**
   * Creates a Role with a predefined option.
   * @param data Option is not <tt>null</tt>.
   */
  public DataRole( DatasetIF data ) {
    // Here the actor is the given dataset, so setActor is not called.
    super(data, DatasetIF.class);
  }


  /**
   * Clones with access to protected elements
   * @return
   * @throws CloneNotSupportedException
   */
  @Override
  public DataRole clone() throws CloneNotSupportedException {
    // Field copying is left to the superclass clone, which also drops the cached GUI.
    return (DataRole)super.clone();
  }

}
