/*
 * Builds a table of averages of the dataset's variables over the classes of a classification. The
 * constructor resolves the classified variable and maps each element of the dataset's variable
 * superset to a class. The first gui() call adds an index column, a label column, one mean column
 * per variable, and the title. Each column computes its values when it is constructed, and the
 * TitleSource methods supply the heading text.
 */
package talratia.transformations;

import components.tables.ColumnCollectionTableModel;
import components.tables.ListTableColumn;

import talratia.classes.ClassDef;
import talratia.classification.ClassVariable;
import talratia.classification.SingleClassification;
import talratia.data.DatasetIF;
import talratia.exception.ErrorLogger;
import talratia.output.FormattedTableModel;
import talratia.output.TableContainer;
import talratia.output.TableTitle;
import talratia.output.TitleSource;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import matrix.BaseVec;
import matrix.VectorIF;

import util.comparators.DefaultComparator;
import util.gui.GridBuilder;
import util.gui.gridbag.GridBag;
import util.html.HtmlCode;
import util.math.IncrementalMeans;

/**Tabulates averages of variables over observed classes of a classification variable in a data set.
 */
public class Tabulation extends TableContainer implements TitleSource
   {
//////////////////////////////// dataStructure ////////////////////////////////

    private final DatasetIF data;
    /**The variable to be classified. */
    private final BaseVec classified;
    /**The classes of the classification method. */
    private final List<ClassDef> classes;
    /**Map between elements and classes. */
    private final ClassVariable clVar;
    /**
     * Columns are added to this model directly, while the superclass is given it wrapped in a
     * FormattedTableModel.
     */
    private final ColumnCollectionTableModel model;
    /**
     * Set on the first gui() call so columns and title are added only once.
     */
    private final AtomicBoolean guiReady;

//////////////////////////////// constructors /////////////////////////////////

    /**constructor
     * @param dataSet with data.
     * @param model is the table model.
     * @param clf is the Classification.
     */
    public Tabulation(DatasetIF dataSet,  ColumnCollectionTableModel model, SingleClassification clf)
      {super(new FormattedTableModel(model));
       this.model = model ;
       this.data = dataSet;
       // The name comes from the first variable of the classification, so clf must have at least
       // one variable and that variable must be a VectorIF.
       String classifiedVar = ((VectorIF) clf.variables().iterator().next()).nameString();
       boolean valid = data.variableSuperSet().contains(classifiedVar);
       // When the superset lacks that variable, classes stays empty and classified and clVar stay
       // null, so GuiBuilder adds no columns and only a logged warning records the problem.
       if (!valid)
         {this.classified = null;
          this.classes = new ArrayList<ClassDef>();
          this.clVar = null;
          ErrorLogger.get().log(Level.WARNING,"Data does not contain "+classifiedVar); }
       else
         {this.classified =  data.variableSuperSet().variable(classifiedVar);
          // Class membership is resolved against the variable superset; element k there is paired
          // with the k-th value of each variable in MeanColumn.
          this.clVar = new ClassVariable(clf,data.variableSuperSet());
          this.classes = new ArrayList<ClassDef>(clf.classes()); }
       this.guiReady = new AtomicBoolean(false); }


    /**constructor
     * @param dataSet with data.
     * @param clf is the Classification.
     */
    public Tabulation(DatasetIF dataSet,  SingleClassification clf)
      {this(dataSet,new ColumnCollectionTableModel(),clf); }

    /**
     * synchronized together with compareAndSet makes concurrent first calls build the columns
     * once; later calls only return super.gui().
     */
    @Override
    public synchronized GridBag gui()
      {if (guiReady.compareAndSet(false, true))
         new GuiBuilder().build(super.gui());
       return super.gui(); }
    
    /////////////////////////////// GuiBuilder /////////////////////////////

    /**Adds the columns and the title to the table when there are classes. */
    private class GuiBuilder implements GridBuilder
      {@Override
       public void build(GridBag grid)
         {if (classes.size()>0)
            {model.add(new IndexColumn(classes));
             model.add(new LabelColumn(classes));
             // One mean column per variable of the dataset; each column scans all values of its
             // variable while it is constructed.
             for (BaseVec var:data.variables())
               model.add(new MeanColumn(classes,clVar,var));
             addWithDefaults(new TableTitle(Tabulation.this)); }}}
    
//////////////////////////////// title /////////////////////////////////

    @Override
    public HtmlCode title()
      {HtmlCode title = new HtmlCode();
       title.text("Averages over classes in ");
       title.text(data.nameString());
       return title; }

    @Override
    public HtmlCode description()
      {return new HtmlCode().text("Averages of variables are calculated over classes of  "+classified.nameString()+" in "+data.nameString()+"."); }

//////////////////////////////// LabelColumn /////////////////////////////////

    /**The column with class labels. */
    private static class LabelColumn extends ListTableColumn<ClassDef,String>
      {public LabelColumn(List<ClassDef> classes)
         {super("Label",classes,false," "); }

       @Override
       public Comparator<? super String> getComparator()
         {return new DefaultComparator<String>(String.class); }

       @Override
       protected String value(ClassDef elem)
         {return elem.label(); }}

//////////////////////////////// IndexColumn /////////////////////////////////

    /**The column with the class indices. */
    private static class IndexColumn extends ListTableColumn<ClassDef,Integer>
      {public IndexColumn(List<ClassDef> classes)
         {super("Index of class",classes,false,0); }

       @Override
       public Comparator<? super Integer> getComparator()
         {return new DefaultComparator<Integer>(Integer.class); }

       /**
        * Indices are shown from 1, so a class with index 0 is displayed as 1.
        */
       @Override
       protected Integer value(ClassDef elem)
         {return elem.index()+1; }}

//////////////////////////////// MeanColumn /////////////////////////////////

    /**The column of average values. */
    private static class MeanColumn extends ListTableColumn<ClassDef,Double>
      {private final IncrementalMeans<ClassDef> means = new IncrementalMeans<ClassDef>();

       private final static Double NOT_DEFINED = Double.NaN;

       /**
        * Values are read in order and the k-th value is added to the mean of the class of element
        * k, so var must not have more values than clVar has elements.
        */
       public MeanColumn(List<ClassDef> classes, ClassVariable clVar, BaseVec var)
         {super(var.nameString(),classes,false,Double.NaN);
          int k=0;
          for (Number number:(Iterable<Number>) var)
            means.add(clVar.elemObject(k++),number); }

       @Override
       public Comparator<? super Double> getComparator()
         {return new DefaultComparator<Double>(Double.class); }

       /**
        * A class with no elements has frequency 0 and shows NaN. For example, if elements 0 and 1
        * fall in class A and element 2 in class B, a third class C shows NaN.
        */
       @Override
       protected Double value(ClassDef elem)
         {return means.frequency(elem)==0? NOT_DEFINED:means.get(elem); }}
   }
