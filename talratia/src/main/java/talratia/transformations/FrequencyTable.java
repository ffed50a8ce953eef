package talratia.transformations;

import components.tables.ColumnCollectionTableModel;
import components.tables.ListTableColumn;

import talratia.classes.ClassDef;
import talratia.classification.ClassVariable;
import talratia.classification.Classifier;
import talratia.data.DatasetIF;
import talratia.output.TableContainer;
import talratia.output.TableTitle;
import talratia.output.TitleSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import util.collections.FrequencyMap;
import util.comparators.DefaultComparator;
import util.concurrent.SmallGuiTask;
import util.contract.PreCondition;
import util.gui.GridBuilder;
import util.gui.gridbag.GridBag;
import util.html.HtmlCode;
import util.strings.ListSentence;

/**Display the marginal frequencies of a classification in data sets. */
public class FrequencyTable extends TableContainer implements TitleSource
{
//////////////////////////////// dataStructure ////////////////////////////////

  /**The data sets for which the classification is valid */
  private final List<DatasetIF> data;
  /**The classification variable */
  private final Classifier classification;
  /**true if GUI is ready. */
  private final AtomicBoolean guiReady;

//////////////////////////////// constructor //////////////////////////////////

  /**Constructor
   * @param clf has the classes.
   * @param dataSets with data.
   */
  public FrequencyTable(Classifier clf, List<DatasetIF> dataSets)
    {super(new ColumnCollectionTableModel());
     PreCondition.notNull("arg",dataSets,clf);
     this.data = new ArrayList<>();
     this.classification = clf;
     // Only datasets for which the classifier is valid are kept, and their variable supersets are
     // stored instead of the datasets.
     for (DatasetIF dataset:dataSets)
       if (clf.isValidForData(dataset.variableSuperSet()))
         this.data.add(dataset.variableSuperSet());
     this.guiReady = new AtomicBoolean(false); }

  @Override
  public synchronized GridBag gui()
     {if (guiReady.compareAndSet(false, true))
        new GuiBuilder().build(super.gui());
      return super.gui(); }
   
  /////////////////////////////////// GuiBuilder //////////////////////////////

  /**Adds the columns and the title in a SmallGuiTask. */
  private class GuiBuilder implements GridBuilder
    {@Override
     public void build(GridBag grid)
       {new SmallGuiTask()
          {public void run()
             {ColumnCollectionTableModel.class.cast(model()).add(new LabelColumn(classification));
              for (DatasetIF dataset:data)
                ColumnCollectionTableModel.class.cast(model()).add(new FrequencyColumn(classification,dataset));
              addWithDefaults(new TableTitle(FrequencyTable.this)); }}; }} 

  /**Constructor
   * @param clf has the classes.
   * @param dataSet with data.
   */
  public FrequencyTable(Classifier clf, DatasetIF... dataSet)
    {this(clf,Arrays.asList(dataSet)); }

//////////////////////////////// title checking  //////////////////////////////

  @Override
  public HtmlCode title()
    {HtmlCode title = new HtmlCode();
     title.text("Marginal frequencies of ");
     title.text(classification.nameString());
     title.text(" in ");
     // Dataset names are joined with " and " before the last one, for example "A, B and C".
     title.text(new ListSentence<>(data).last(" and ").toString());
     return title; }

  @Override
  public HtmlCode description()
    {return new HtmlCode().text(""); }

//////////////////////////////// LabelColumn  /////////////////////////////////

  /**Reports the names of the classes. */
  private static class LabelColumn extends ListTableColumn<ClassDef,String>
     {/**Constructor
       * @param clf classification of the frequency table.
       */
      public LabelColumn(Classifier clf)
        {super("Class",new ArrayList(clf.classes()),false," "); }
       
     @Override
     protected String value(ClassDef elem)
       {return elem.label(); }
       
     @Override
     public Comparator<? super String> getComparator()
       {return new DefaultComparator<>(String.class); }}
       
//////////////////////////////// FrequencyColumn //////////////////////////////

  /**Calculates and report the marginal frequencies of each classes. */
  private static class FrequencyColumn extends ListTableColumn<ClassDef,Integer>
    {private final FrequencyMap<Integer> map;

     /**Constructor
      * @param clf classification of the frequency table.
      * @param data for which the frequencies are counted.
      */
     public FrequencyColumn(Classifier clf, DatasetIF data)
       {super(data.nameString(),new ArrayList(clf.classes()), false, 0);
        this.map = new FrequencyMap<>();
        ClassVariable cvar = new ClassVariable(clf,data);
        // Counts are keyed by class index, so value() must look up with the same index.
        for (int k=0; k<data.dim(); k++)
          map.increment(cvar.elemObject(k).index(),1); }

     @Override
     public Comparator<? super Integer> getComparator()
       {return new DefaultComparator<>(Integer.class); }

     @Override
     protected Integer value(ClassDef elem)
       {return map.count(elem.index()); }}
   }
