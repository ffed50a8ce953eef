/*
 * Shows parameters as rows of a formatted table whose default columns give each parameter's name,
 * its owner's name and its value. The no-argument constructor builds the column model with these
 * three columns, each handed the same shared parameter list. addParameter stores a clone of each
 * parameter in that list and in every column present at that moment. When a parameter's owner has
 * a mutable name, the table registers itself as a name listener, and each rename refreshes the
 * table data. Subclasses supply the title and description.
 */
package talratia.parameters;

import components.tables.ColumnCollectionTableModel;
import components.tables.ListTableColumn;

import talratia.output.FormattedTableModel;
import talratia.output.TableContainer;
import talratia.output.TitleSource;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

import util.comparators.DefaultComparator;
import util.contract.ClassInvariant;
import util.contract.Invariance;
import util.contract.N0;
import util.gui.gridbag.GridBag;
import util.html.HtmlCode;
import util.name.MutablyNamed;
import util.name.NameListener;

/**
 * A table of named parameters.
 * <p>
 * It has three columns, with the headers "Parameter", "Variable" 
 * and "Value": the parameter name, the name of the object owning 
 * the parameter and the parameter value. Further columns may be added.
 */
public abstract class ParameterTable extends TableContainer 
  implements TitleSource, NameListener {

  //------------------------ Fields ------------------------------//
  
  
  @N0 private final CopyOnWriteArrayList<Parameter> parameters;
  /**
   * Factor passed to increaseRowHeight on each call to gui.
   */
  private static final double HEIGHT_FACTOR = 1.3;
  private final ColumnCollectionTableModel model;
  private final Invariance invariance;
  
  
  //------------------------- Constructors ------------------------//
  
  
  private ParameterTable (ColumnCollectionTableModel model) {
    super (new FormattedTableModel(model));
    this.model = model;
    // This list is handed to the three default columns in the public constructor, so they read the
    // same parameters.
    this.parameters = new CopyOnWriteArrayList();
    invariance = new Invariance (ParameterTable.class, this);
  }
  
  
  /**
   * Instantiates an empty container.    
   */
  public ParameterTable () {
    // The private constructor runs first, so model and parameters exist before the columns that
    // use them are created.
    this (new ColumnCollectionTableModel());
    model.add (new Names(parameters));
    model.add (new Id(parameters));
    model.add (new Value(parameters));
  }
  
  
  //------------------------- Queries -----------------------//
  
  
  /**
   * @return a name describing the content of the ParameterTable
   */
  @Override 
  public abstract HtmlCode title ();
  
  
  @Override 
  public abstract HtmlCode description ();
  
  
  //------------------------- Commands ------------------------//
  

  @Override
  public void clear () {
    model.clear();
  }
  
  
  /**
   * @return a graphic representation of the container.
   */  
  @Override
  public GridBag gui () {
    // The row height is raised after the inherited gui is built.
    GridBag grid = super.gui();
    increaseRowHeight (HEIGHT_FACTOR);
    return grid;
  }


  /**
   * Clears the rows of all columns.
   */
  public void clearRows () {
    // Only the column rows are emptied; the parameters list keeps its entries.
    for (int c = 0; c < model.getColumnCount(); c ++) {
      ((ListTableColumn)model.column(c)).clear();
    }
  }
  
  
  /**
   * A null parameter is ignored, so no row is added for it.
   */
  public void addParameter (Parameter parameter) {
    if (parameter != null) {
      try {
        // A clone is stored rather than the argument. Parameter.clone turns a failed Object clone
        // into an internal exception, so the catch below is reached only when an overriding clone
        // throws CloneNotSupportedException itself.
        Parameter copy = parameter.clone();
        parameters.add(copy);
        // The copy goes into every column present at this moment, so each of them gains exactly
        // one row for the parameter.
        for (int c = 0; c < model.getColumnCount(); c++) {
          ((ListTableColumn) model.column(c)).add(copy);
        }
        // The listener is registered on the original parameter's owner, not on the copy's.
        if (parameter.id() instanceof MutablyNamed) {
          MutablyNamed.class.cast(parameter.id()).name().add (this);
        }
      }
      catch (CloneNotSupportedException ex) {
        Logger.getLogger(ParameterTable.class.getName()).log(Level.SEVERE, null, ex);
      }
    }
  }
  
  
  protected List<Parameter> parameters () {
    return parameters;
  }
  
  
  /**
   * Contributes to adding a further column to this container.
   * @param column A column.
   */
  public void addColumn (ListTableColumn column) {
    model.add(column);
  }


  //-------------------------- NameListener ----------------------------//
  
  
  @Override
  public void nameChanged (MutablyNamed named) {
    // Only an AbstractTableModel can fire the refresh; any other model is left as it is.
    if (model() instanceof AbstractTableModel){
      ((AbstractTableModel)(model())).fireTableDataChanged();
    }
  }

  
//------------------------- Auxiliary objects -----------------------//


  private static class Names extends ListTableColumn<Parameter, String> 
  implements Serializable {
    
    public static final long serialVersionUID = 190308L;
    
    public Names (List<Parameter> list) {
      // The header is "Parameter" and each row shows the parameter's display name.
      super ("Parameter", list, false, " ");
    }

    @Override
    public Comparator<? super String> getComparator() {
      // Names are compared as strings.
      return new DefaultComparator(String.class);
    }

    @Override
    protected String value (Parameter elem) {
      return elem.nameString();
    }

  }
  
  
  private static class Id extends ListTableColumn<Parameter, String> 
  implements Serializable {
    
    public static final long serialVersionUID = 190308L;
    
    public Id (List<Parameter> list) {
      super ("Variable", list, false, " ");
    }

    @Override
    public Comparator<? super String> getComparator() {
      return new DefaultComparator(String.class);
    }

    @Override
    protected String value (Parameter elem) {
      // For a parameter that keeps the default id, this is the name of an anonymous owner whose
      // nameString returns an empty string.
      return elem.id().nameString();
    }
  }

  
  
  private static class Value extends ListTableColumn<Parameter, Double> 
  implements Serializable {
    
    public static final long serialVersionUID = 190308L;
    
    public Value (List<Parameter> list) {
      // Values are kept as Double, so the comparator below orders them numerically rather than as
      // text.
      super ("Value", list, false, Double.NaN);
    }

    @Override
    public Comparator<? super Double> getComparator() {
      return new DefaultComparator(Double.class);
    }
    
    @Override
    protected Double value (Parameter elem) {
      return elem.value();
    }
  }
  
  
  //-------------------------- Invariants ---------------------//

  @ClassInvariant
  private boolean columnCountsAreConsistent () {
    // Holds when the table model has exactly one row for each stored parameter.
    return parameters.size() == model().getRowCount();
  }
  
}
