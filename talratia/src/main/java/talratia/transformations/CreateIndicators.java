package talratia.transformations;

import components.lists.Operation;

import talratia.Main;
import talratia.classification.Classifier;
import talratia.data.DataList;
import talratia.data.DatasetIF;
import talratia.indicators.IndicatorGroup;

import util.concurrent.Background;
import util.concurrent.ToInvokeLater;
import util.gui.ListIF;

/**Transformation operation where indicator variables are created. A new set of indicator variables
 * are created for each combination of selected Classifier and dataset.
 */
public class CreateIndicators extends Operation<Classifier> implements  Runnable
   {
////////////////////////////////dataStructure /////////////////////////////////

    /**The dataset source */
    private final DataList data;

//////////////////////////////// constructor /////////////////////////////////

    /**Constructor
     * @param data object with data instances.
     * @param list the list of transformations where indicator variables may be created.
     */
    public CreateIndicators(DataList data, ListIF<Classifier> list)
      {super(list,Classifier.class);
       // The data list is read when the operation runs, so datasets added after construction are
       // included.
       this.data = data; }

    @Override
    public String name()
      {return "Indicators"; }

    @Override
    public Boolean call()
      {for (Classifier clf:this.selected())
         for (DatasetIF dataset:data.dataList())
           {IndicatorGroup indicators = new IndicatorGroup(clf,dataset);
            System.out.println("adding indicators to data");
            dataset.addAll(indicators.components()); }
       // GUI updates are deferred to run() through invokeLater, since call() adds the variables
       // outside the GUI thread.
       Background.invokeLater(this);
       return true; }

    /**Update the pages that are user interfaces for the indicator variables. */
    @Override
    @ToInvokeLater
    public void run()
      {Main.book().page(TransformationPage.class).sortVariables();
       // Clearing the selection after sorting keeps a second run from repeating the same
       // classifiers.
       this.list().clearSelection(); }
    }
