package talratia.parameters;

import components.buttons.EditableBoolean;
import components.edit.EditableDouble;
import components.edit.EditableItem;

import talratia.algorithms.AlgorithmComponentIF;
import talratia.algorithms.ChangeFactory;
import talratia.algorithms.Changeable;
import talratia.output.DomDecimalFormat;

import java.io.Serializable;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import util.command.UndoableCommand;
import util.concurrent.GuardedBy;
import util.contract.PostCondition;
import util.contract.PreCondition;
import util.exceptions.InternalException;
import util.gui.CheckBoxIF;
import util.gui.ComponentIF;
import util.gui.DialogIF;
import util.gui.DialogModel;
import util.gui.gridbag.GridBag;
import util.html.HtmlCode;
import util.name.Named;

/**
 * Representation of estimated model parameters.
 */
public abstract class Parameter 
  extends EditableDouble 
  implements ParameterIF, AlgorithmComponentIF, Serializable, Cloneable {
  
  protected static final long serialVersionUID = 140507;
  
  @GuardedBy ("this") 
  private Changeable<Double> change;
  
  /**
   * Whether the parameter is fixed during estimation, whatever 
   * the supplied plausible values. 
   */
  private final EditableBoolean fixed;
  
  private final AtomicReference<DialogIF> dialog;
  
  /**
   * To ensure atomicity, access to isFixed should always be 
   * preceded by access to fixed. 
   */
  private final AtomicBoolean isFixed;
  
  private GridBag grid;
  
  //--------------------------- Constructors -------------------------//
  
  
  /**
   * @param name a name supplied by the user for displaying it
   */  
  public Parameter (String name, Double defaultValue, double min, double max) { 
    super (name, defaultValue, EditableItem.Style.NO_OK_OR_MESSAGE);
    // An IllegalArgumentException is thrown before any state is set.
    PreCondition.checkR (min <= max, IllegalArgumentException.class, "min>max");
    PreCondition.checkR (
      min <= defaultValue && defaultValue <= max, 
      IllegalArgumentException.class,
      "default value not in given range"
    );
    super.setMin (min);
    setMax (max);
    isFixed = new AtomicBoolean(false);
    // isFixable() is called from the constructor, so subclasses must not depend on their own
    // fields in it.
    if (isFixable()) {
      addComponent (new FixedCreation(), 4, 0);
    }
    fixed = new EditableBoolean (
      "Fix", false, "Check to keep the parameter fixed in estimation", 
      new FixedListener()
    );
    // The change record starts with both previous and current values equal to the default.
    change = ChangeFactory.create (nameString(), defaultValue, defaultValue);
    setToolTipText("Write an initial value for estimation");
    dialog = new AtomicReference<>();
  }
  
  
  /**
   * @param name a name supplied by the user for displaying it
   */  
  public Parameter (String name, Double defaultValue) { 
    this (name, defaultValue, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
  }
  
  
  public Parameter () {
    this ("", 0.0);
  }


  /**
   * Creates the check box for keeping the parameter fixed.
   */
  private class FixedCreation implements Callable<ComponentIF>, Serializable {
    public static final long serialVersionUID = 190308L;
    @Override
    public ComponentIF call() {
      fixed.setEnabled(true);
      fixed.setName(nameString());
      // A zero range forces the box to be checked and disabled; otherwise it is cleared on every
      // creation.
      if (hasZeroRange()) {
        fixed.setSelected(true);
        fixed.setEnabled(false);
      }
      else {
        if (fixed.isSelected()) {
          fixed.setSelected(false);
        }
        fixed.setEnabled(true);
      }
      return fixed.gui().get(CheckBoxIF.class);
    }
  }
  
  
  @Override
  public synchronized GridBag gui () {
    // The grid, and the dialog with it, is built lazily and once only.
    if (grid == null) {
      grid = new GuiBuilder().create(super.gui());
    }
    return grid;
  }
 
  
  private class GuiBuilder {
    public GridBag create (GridBag grid) {
      DialogModel model = new DialogModel (
        null, "Talratia - Parameter Value", grid
      );
      dialog.set (grid.create(model));
      return grid;
    }
  }
  
  
  //------------------------------- Equality ----------------------------//
  
  
  @Override
  public Parameter clone () throws CloneNotSupportedException {    
    Parameter cloned = null;
    try {
      cloned = (Parameter)super.clone();
      
    } catch (CloneNotSupportedException ex) {
      throw new InternalException("Cloning fails", ex);
    }
    // The locks are taken in this-then-clone order.
    synchronized (this) {
      synchronized (cloned) {
        // The change record is copied so that the clone's updates leave the original's record
        // untouched.
        cloned.change = change.clone();
      }
    }
    PostCondition.checkR (cloned.equals(this), "not equal"); 
    return cloned;
  }
  
  
  public abstract boolean isFixable ();

  
  @Override
  public boolean equals (Object arg) {
    boolean equals = this == arg;
    if (! equals) {
      if (arg != null && arg.getClass() == this.getClass()){
        Parameter argv = (Parameter)arg;
        equals = Objects.equals(argv.value(), this.value())
          && argv.nameString().equals(nameString());
      }
      else {
        equals = false;
      }
    }
    return equals;
  }


  @Override
  public int hashCode() {
    // A constant hash keeps equals and hashCode consistent, since value and name can change; it
    // also puts every Parameter into a single hash bucket.
    return 0;
  }
  
  
  //------------------------------- Range ------------------------------//

  
  public void setRange (double min, double max) {
    super.setMin (min);
    setMax (max);
  }
 
  
  //-----------------------------  Display ---------------------------//


  @Override
  public DialogIF dialog() {
    return dialog.get();
  }
  
  public int dim () {
    return 1;
  }
  
  
  //------------------------- Estimation ----------------------//

  
  public void initializeForAlgorithm() {
    // A value typed by the user is kept as the starting point.
    if (! hasBeenEdited() ) {
      set (defaultValue());
    }
  }

  @Override
  public void set (double val) {
    // A fixed parameter ignores new values, but the change record is still refreshed with its
    // current value.
    if (! isFixed.get()) {
      super.set(val);
    }
    synchronized (this) {
      change.setName (nameString());
      change.update (value());
    }
  }
  
  
  /**
   * Tells whether the parameter is fixed.
   * A fixed parameter remains at its initial value
   * and is not participating in the algorithm for fitting models.
   * @return true if the parameter is fixed.
   */
  @Override
  public boolean isFixed() {
    // A zero range counts as fixed even when the parameter is not fixable.
    return min().equals(max())  || isFixable() && fixed.value();
  }
  
  
  /**
   * @return true if the parameter has a zero range.
   */
  public boolean hasZeroRange () {
    return min().equals(max());
  }
  
  
  //
  // Operations
  //
  
  @Override
  public final double prod (double val) {
    return this.value()*val;
  }
  
  @Override
  public final double square () {
     return Math.pow(this.value(), 2);
  }
  
  @Override
  public final double power(double val) {
     return Math.pow(this.value(), val);
  }
  
  //
  // Display
  //

  @Override
  public String toString () {
    return nameString() + "=" + value();
  }

  
  //------------------------------  Identity ----------------------//

  
  @Override
  public Named id() {
    return new Named () { public String nameString() {return "";} };
  }
  
  
  //--------------------------- Algorithm -------------------------//

  
  
  @Override
  public synchronized Changeable change () {
    return change;
  }
  

  
  /**
   * The absolute value of the parameter, formatted with the given format
   * so that small values are not shown as zero.
   * @param format a decimal format
   * @param index not used here
   * @return the representation of the parameter
   */
  @Override
  public HtmlCode componentFormatted(DomDecimalFormat format, String index) {    
    return new HtmlCode().text(format.formatToStringAvoidingZero(Math.abs(value())));
  }
   
  
  //----------- Auxiliary classes -------------------------//  
    
  
  private class FixedListener implements UndoableCommand {
    @Override
    public void execute () {
      // Change tracking and the fixed flag are switched under the same lock so that algorithm
      // components see them together.
      synchronized (Parameter.this) {
        change.ignore();
        isFixed.set(true);
      }
    }

    @Override
    public void undo () {
      synchronized (Parameter.this) {
        change.use();
        isFixed.set(false);
      }
    }
  }
  
  
  public void disableFixed () {
    if (isFixable()) {
      fixed.setSelected (false);
      fixed.setEnabled (false);
    }
    // Cleared even for non-fixable parameters.
    isFixed.set (false);
  }
  
  
  public void enableFixed () {
    if (isFixable()) {
      fixed.setEnabled (true);
    }
  }
  
  
}
