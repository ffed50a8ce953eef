package talratia.transformations;

import components.lists.Delete;

import talratia.classification.Classifier;

import java.util.ArrayList;
import java.util.List;

import util.concurrent.GuardedBy;
import util.gui.ListIF;
import util.lists.AliasedList;

/**Defines deletion of selected classifier transformations. */
public class DeleteClassifier extends Delete<Classifier>
  {
////////////////////////////datastructure ///////////////////////////////////

    /**List with classifiers.*/
    private final AliasedList<Classifier> list;
    /**Classifiers that should be deleted from the list. */
    @GuardedBy("this")
    private final List<Classifier> to_delete_from_list;

//////////////////////////////constructors ///////////////////////////////////

    /**Constructor.
     * @param classifierList list with transformations
     * @param list list where deleted classifiers must also be deleted.
     */
    public DeleteClassifier(ListIF<Classifier> classifierList, AliasedList<Classifier> list)
      {super(classifierList,Classifier.class,"Talratia - Delete Classifier");
       // The aliased list must lose the same classifiers as the classifier list, so they are
       // collected first and removed together afterwards.
       this.list = list;
       this.to_delete_from_list = new ArrayList<Classifier>(); }

    @Override
    public String name()
      {return "Delete"; }

    @Override
    public synchronized boolean permitDelete(int index, Classifier item)
      {to_delete_from_list.add(item);
       return true; }

    @Override
    public synchronized void completeDeletion()
      {list.removeAll(to_delete_from_list);
       to_delete_from_list.clear(); }

  }
