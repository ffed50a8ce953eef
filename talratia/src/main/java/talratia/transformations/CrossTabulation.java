package talratia.transformations;

import components.tables.ColumnCollectionTableModel;
import components.tables.ListTableColumn;

import talratia.classes.ClassDef;
import talratia.classification.ClassVariable;
import talratia.classification.SingleClassification;
import talratia.data.DatasetIF;
import talratia.exception.DontContinueException;
import talratia.output.TableContainer;
import talratia.output.TableTitle;
import talratia.output.TitleSource;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import util.collections.FrequencyMap;
import util.comparators.DefaultComparator;
import util.concurrent.SmallGuiTask;
import util.contract.Invariance;
import util.contract.N0;
import util.contract.PreCondition;
import util.html.HtmlCode;
import util.name.Named;

/**Displays the observed class pair frequencies of two classification variables.  The size of the table is C x R
 * where the columns each corresponds to a class of the column variable C and the rows corresponds
 * to a class of the row variable R. The display of the table includes row and column labels. */
public class CrossTabulation extends TableContainer implements TitleSource
   {
//////////////////////////////// dataStructure ////////////////////////////////

    /**The data set*/
    @N0
    private final DatasetIF data;
    /**The column classification variable */
    @N0
    private final SingleClassification columns;
    /**The row classification variable */
    @N0
    private final SingleClassification rows;
    /**Observed frequencies of all cells. */
    @N0
    private final FrequencyMap<ClassPair> fr;
    /**
     * Row classes are copied once so the label column and every frequency column share the same
     * row order.
     */
    @N0
    private final List<ClassDef> rowClasses;
    /**The title of this output object */
    @N0
    private final TableTitle title;
    /**Invariance test for the object. */
    private final Invariance invariance;


//////////////////////////////// constructor //////////////////////////////////

    /**Constructor where table is added to the gui
     * @param dataSet with data
     * @param columnClasses has classes of the column variable
     * @param rowClasses has classes of the row variable
     */
    public CrossTabulation(DatasetIF dataSet,
                           SingleClassification columnClasses,
                           SingleClassification rowClasses)
      {super(new ColumnCollectionTableModel());
       PreCondition.notNull("arg",dataSet,columnClasses,rowClasses);
       // Work on the variable superset so that both classification variables can be found even
       // when the dataset itself is a subset.
       this.data = dataSet.variableSuperSet();
       // Both classified variables must exist in the data; otherwise construction stops with
       // DontContinueException before any table is built.
       boolean valid = data.contains(columnClasses.variable().nameString()) && data.contains(rowClasses.variable().nameString());
       if (!valid)
         throw new DontContinueException();

       this.columns = columnClasses;
       this.rows = rowClasses;
       this.rowClasses = new ArrayList<ClassDef>(rowClasses.classes());
       this.fr = new FrequencyMap<ClassPair>();
       final ClassVariable rowCV = new ClassVariable(rowClasses,data);
       final ClassVariable colCV = new ClassVariable(columnClasses,data);
       // Every pair carries the same row count, so all pairs in this map are comparable to each
       // other.
       int rows  = this.rowClasses.size();
       // Each observation k adds one count to the cell of its row class and column class; cells
       // never observed have no entry.
       for (int k=0; k<data.dim(); k++)
          fr.increment(ClassPair.create(rowCV.elemObject(k),colCV.elemObject(k),rows),1);
       this.title = new TableTitle(this);

       // Columns and title are added inside a GUI task; the label column is added first so it is
       // the leftmost column.
       new SmallGuiTask()
         {public void run()
            {CrossTabulation.this.addWithDefaults(CrossTabulation.this.title);
             ((ColumnCollectionTableModel)model()).add(new LabelColumn());
             // One frequency column per column class, in the order the classification returns its
             // classes.
             for (ClassDef col:columnClasses.classes())
               ((ColumnCollectionTableModel)model()).add(new FrequencyColumn(col)); }}; 
      invariance = new Invariance(this); } 
       

//////////////////////////////// HasName /////////////////////////////////////

    public void nameChanged(Named named)
      {title.sourceChanged(); }

//////////////////////////////// TitleSource /////////////////////////////////

    @Override
    public HtmlCode title()
      {return new HtmlCode().text("Cross tabulation of "+
                           columns.nameString()+" and "+
                           rows.nameString()+" in "+
                           data.nameString()); }

    @Override
    public HtmlCode description()
      {HtmlCode code = new HtmlCode();
       code.text("Each column corresponds to a class of "+
                  columns.variable().name()+
                  " and each row corresponds to a class of "+
                  rows.variable().name()+". ");
        code.text("A cell value is the frequency of the class combination "+
                          "in the data set "+
                          data.nameString()+
                          ".");
        return code; }

    /////////////////////////////// LabelColumn ////////////////////////////////

    /**A column with for each row the name of its class. */
    private class LabelColumn extends ListTableColumn<ClassDef,String>
      {public LabelColumn()
         {super(new HtmlCode().append(columns.variable().name().toCode()).arrowRight().br().append(rows.variable().name().toCode()).arrowDown().toString(),rowClasses,false," "); }

       @Override
       public Comparator<? super String> getComparator()
         {return new DefaultComparator<String>(String.class); }

       @Override
       protected String value(ClassDef elem)
         {return elem.label(); }}

    /////////////////////////////~ FrequencyColumn ///////////////////////////////

    /**A column of frequencies for a given column class. */
    private class FrequencyColumn extends ListTableColumn<ClassDef,Integer>
      {/**The frequencies of the column class for each row class */
       /**
        * Linked map keeps the row classes in the order they were encountered in the frequency map.
        */
       private final Map<ClassDef,Integer> frOfRow;

       public FrequencyColumn(ClassDef columnClass)
          {super(columnClass.label(),rowClasses, false,0);
           this.frOfRow = new LinkedHashMap<ClassDef,Integer>();
           // Cells are matched by column index rather than ClassDef identity, so any pair whose
           // column index equals this class belongs here.
           int index = columnClass.index();
           for (Map.Entry<ClassPair,Integer> entry:fr.entrySet())
              if (entry.getKey().column()==index)
                this.frOfRow.put(entry.getKey().first(),entry.getValue()); }

       @Override
       protected Integer value(ClassDef elem)
         {return frOfRow.containsKey(elem)? frOfRow.get(elem).intValue():0; }

       @Override
       public Comparator<? super Integer> getComparator()
         {return new DefaultComparator<Integer>(Integer.class); }
         
      } }
