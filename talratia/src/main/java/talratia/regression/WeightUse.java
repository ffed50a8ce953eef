package talratia.regression;

import components.buttons.EditableBoolean;

import talratia.data.role.WeightIF;
import talratia.models.EstimationMethodIF;
import talratia.roles.RoleIF;
import talratia.roles.RoleListener;
import talratia.session.SessionStateful;

import java.io.Serializable;

import matrix.BaseVec;

import util.command.UndoableCommand;
import util.concurrent.GuardedBy;
import util.contract.PreCondition;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;

/**
 * Choice to use weights.
 * 
 * Contains the weighted least
 * squares method.
 */
public class WeightUse implements Gui, Serializable, SessionStateful {
  
  /**
   * Reference to the current weight role.
   */
  @GuardedBy("this")
  private WeightIF weight;
  
  /**
   * Check box if weights are used.
   */
  private final EditableBoolean useWeights;
  
  /**
   * The model using this.
   */
  private final LinearRegression model;
  
  /**
   * The gui element.
   */
  private transient GridBag grid;
  
  /**
   * Current estimation method (OLS or WLS).
   */
  @GuardedBy("this")
  private EstimationMethodIF method;
  
  /**
   * Cross products used by OLS.
   */
  private final CrossProductSet crossProducts;
  
  /**
   * The weight listener.
   */
  private final WeightListener wListener;
  
  /**
   * Model listener.
   */
  private final Listener listener;
  
  /**
   * Default method.
   */
  private final static String DEFAULT = "WLS";
  
  /**
   * Serial version.
   */
  public static final long serialVersionUID = 190308L;
  
  /**
   * Creates a weight use.
   * @param model - model using this
   * @param weight - weight role
   * @param crossProducts - cross products for OLS
   */
  public WeightUse(
    LinearRegression model,
    WeightIF weight,
    CrossProductSet crossProducts) {
    PreCondition.notNull("arg", model, weight, crossProducts);
    this.weight = weight;
    this.model = model;
    this.crossProducts = crossProducts;
    // DEFAULT is the constant "WLS", so this constructor always starts with WLS and the checkbox
    // checked.
    if (DEFAULT.equals("WLS")) {
      createMethod(WLS.class);
    }
    else {
      createMethod(OLS.class);
    }
    this.wListener = new WeightListener();
    weight.listeners().add(wListener);
    this.listener = new Listener();
    this.useWeights = new EditableBoolean("Use Weights", 
     DEFAULT.equals("WLS"), "Use weights by WLS", listener);
  }
  
  /**
   * Creates a weight use.
   * @param model - model using this
   * @param weight - weight role
   * @param type - weighted or unweighted
   * @param crossProducts - cross products for OLS
   */
  public WeightUse(
    LinearRegression model,
    WeightIF weight,
    Class type,
    CrossProductSet crossProducts) {
    PreCondition.notNull("arg", model, weight, crossProducts);
    this.weight = weight;
    this.model = model;
    this.crossProducts = crossProducts;
    if (type != OLS.class && type != WLS.class) {
      throw new IllegalArgumentException("Unknown method type");
    }
    this.listener = new Listener();
    // The checkbox starts from the given type, so its state matches the method that is created.
    this.useWeights = new EditableBoolean("Use Weights", 
     type == WLS.class, "Use weights by WLS", listener);
    createMethod(type);
    this.wListener = new WeightListener();
    weight.listeners().add(wListener);
  }
  
  /**
   * Creates a weight use with fixed type and no gui linking.
   * @param model - model using this
   * @param weight - weight role
   * @param type OLS or WLS
   * @param crossProducts - cross products for OLS
   * @return WeightUse
   */
  public static WeightUse createFixed(
    LinearRegression model,
    WeightIF weight,
    Class type,
    CrossProductSet crossProducts) {
    // Creates no checkbox and no listeners. gui(), sessionModel() and became_obsolete() assume
    // they exist.
    return new WeightUse(model, weight, type, crossProducts, false);
  }
  
  /**
   * Creates a weight use.
   * @param model - model using this
   * @param weight - weight role
   * @param type - weighted or unweighted
   * @param crossProducts - cross products for OLS
   * @param hasListener - true if the gui and weight listeners are created
   */
  public WeightUse(
    LinearRegression model,
    WeightIF weight,
    Class type,
    CrossProductSet crossProducts,
    boolean hasListener) {
    PreCondition.notNull("arg", model, weight, crossProducts);
    this.weight = weight;
    this.model = model;
    this.crossProducts = crossProducts;
    if (type != OLS.class && type != WLS.class) {
      throw new IllegalArgumentException("Unknown method type");
    }
    createMethod(type);
    if (hasListener) {
      this.listener = new Listener();
      this.useWeights = new EditableBoolean("Use Weights", 
       type == WLS.class, "Use weights by WLS", listener);
      this.wListener = new WeightListener();
      weight.listeners().add(wListener);
    }
    else {
      this.listener = null;
      this.useWeights = null;
      this.wListener = null;
    }
  }
  
  /**
   * Copies this.
   * @param model - model of the copy
   * @return copy without listeners
   */
  public WeightUse copy(LinearRegression model) {
    // The copy is built from the other model's own sample weight and cross products, not from this
    // instance's.
    WeightUse copy = new WeightUse(
      model, 
      model.sample().weight(), 
      this.method().getClass(),
      model.crossProducts(),
      false);
    // The copy's usesWeights() reflects the method type it was just given, so this call only
    // recreates a method of the same kind.
    copy.createMethod(copy.usesWeights() ? WLS.class : OLS.class);
    return copy;
  }
  
  /**
   * Became obsolete. Removes the listener of weight.
   */
  public synchronized void became_obsolete() {
    // Unregisters the weight listener so that a discarded instance no longer receives weight
    // changes.
    this.weight.listeners().remove(wListener);
  }
  
  /**
   * Unnecessary method.
   */
  public void delete() {
    // nothing
  }
  
  @Override
  public synchronized GridBag gui() {
    if (grid == null) {
      // The grid is built lazily, once per instance. Because it is transient, it is rebuilt after
      // deserialization.
      grid = new GridFactory(new GuiBuilder()).create();
    }
    return grid;
  }

  @Override
  public Object sessionModel() {
    return useWeights;
  }
  
  /**
   * Builds the gui.
   */
  private class GuiBuilder implements GridBuilder {

    @Override
    public void build(GridBag grid) {
      WeightUse.this.useWeights.setEnabled(true);
      grid.add(WeightUse.this.useWeights.gui(), 0, 0);
    }
  }
  
  /**
   * Sets the use of weights.
   * @param use true -> use weights
   */
  public void setUse(boolean use) {
    if (use) {
      createMethod(WLS.class);
      // The listener calls notify the model through weightUseChanged(). Objects made without
      // listeners only switch the method.
      if (listener != null) {
        listener.execute();
      }
    }
    else {
      createMethod(OLS.class);
      if (listener != null) {
        listener.undo();
      }
    }
  }
  
  /**
   * Model's estimation method.
   * @return estimation method
   */
  public synchronized EstimationMethodIF method() {
    return method;
  }
  
  /**
   * Is weighted estimation?
   * @return true -> WLS
   */
  public synchronized boolean usesWeights() {
    return method instanceof WLS;
  }
  
  /**
   * Creates a new estimation method to be used.
   * @param type OLS or WLS
   */
  private synchronized void createMethod(Class type) {
    // Any type other than OLS yields WLS.
    if (type == OLS.class) {
      this.method = new OLS(model, crossProducts);
    }
    else {
      synchronized(this) {
        this.method = new WLS(model, weight);
      }
    }
  }
  
  /**
   * Change command to be used in gui.
   */
  private class Listener implements UndoableCommand {

    @Override
    public void execute() {
      createMethod(WLS.class);
      model.weightUseChanged();
    }

    @Override
    public void undo() {
      createMethod(OLS.class);
      model.weightUseChanged();
    }
  }
  
  /**
   * Notices if a new weight role has been set.
   */
  private class WeightListener implements RoleListener<BaseVec> {

    @Override
    public void newActor(RoleIF<BaseVec> role) {
      synchronized (WeightUse.this) {
        // Only the stored weight is replaced. The existing WLS keeps the weight it was created
        // with until createMethod runs again.
        weight = WeightIF.class.cast(role);
      }
    }
  }
}
