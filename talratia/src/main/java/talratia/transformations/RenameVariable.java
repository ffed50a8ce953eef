/*
 * Renames a selected variable across all datasets of a DataList. found reports whether any dataset
 * already holds the proposed name. renaming applies the new name in each dataset that holds the
 * old one.
 */
package talratia.transformations;

import components.lists.Rename;

import talratia.data.DataList;
import talratia.data.DatasetIF;

import matrix.BaseVec;

import util.gui.ListIF;

/**Defines renaming of a selected variable. */
public class RenameVariable extends Rename<BaseVec>
  {
    private final DataList data;

    public RenameVariable(DataList data, ListIF<BaseVec> list, Class<BaseVec> type)
      {super(list,type,"Talratia - Rename Variable");
       this.data = data; }

    @Override
    protected boolean found(String item)
      {boolean found = false;
       for (DatasetIF dataset:data.dataList())
         found |= dataset.contains(item);
       return found; }

    @Override
    protected void renaming(BaseVec var, String newName)
      {String name = var.nameString();
       // Datasets without the old name are skipped, so only those holding it are renamed.
       for (DatasetIF dataset:data.dataList())
         if (dataset.contains(name))
           dataset.renameVariable(name,newName); }

    @Override
    protected boolean cannotRename(BaseVec item)
      {return false; }
   }
