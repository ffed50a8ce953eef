/*
 * Deletes selected variables by name from every dataset of a DataList. permitDelete approves each
 * selected variable and records its name. completeDeletion then removes the variable of each
 * recorded name from every dataset and empties the record.
 */
package talratia.transformations;

import components.lists.Delete;

import talratia.data.DataList;
import talratia.data.DatasetIF;

import java.util.ArrayList;
import java.util.List;

import matrix.BaseVec;

import util.gui.ListIF;

/**Defines deletion of selected variables. */
public class DeleteVariable extends Delete<BaseVec>
  {
    private final DataList data;
    private final List<String> toDelete;

    public DeleteVariable(DataList data, ListIF<BaseVec> list)
      {super(list,BaseVec.class,"Talratia - Delete Variables");
       this.data = data;
       this.toDelete = new ArrayList<String>(); }

    @Override
    public boolean permitDelete(int index, BaseVec var)
      {toDelete.add(var.nameString());
       return true; }

    @Override
    public void completeDeletion()
      {for (String name:toDelete)
         for (DatasetIF dataset:data.dataList())
           {BaseVec varInData = dataset.variable(name);
            dataset.remove(varInData); }
       // Clearing the recorded names keeps a later deletion from removing these variables again.
       toDelete.clear(); }
  }
