package talratia.parameters;

import talratia.models.ModelIF;

import util.html.HtmlCode;

/**
 * Residual variance of a model, calculated by the estimation method of the model
 * from the residual.
 */
public class Sigma2 extends Parameter implements Cloneable {
  /**
   * Residual of which this one object is an element.
   */
  private final Residual e;
   
  /**
   * Model of which this component is a part.
   */
  private final ModelIF model;
  
  /**
   * Default starting value of this parameter.
   */
  private static final double DEFAULT = 1d;
  
  /**
   * Initialize parameter to starting value.
   */
  public Sigma2(ModelIF model, Residual e) {
    // The variance is bounded below by zero and starts at 1.
    super(new HtmlCode().sigma().sup("2").toString(), DEFAULT, 0d, Double.POSITIVE_INFINITY);
    this.model = model;
    this.e = e;
  }

  /** 
   * Make a parameter without model or residual.
   */
  public Sigma2() {
    // The model and residual are null here, so update would throw a NullPointerException on this
    // instance.
    this(null, null);
  }

  /**
   * Make a shallow copy of this object.
   */
  @Override
  public Sigma2 clone() throws CloneNotSupportedException {
    return (Sigma2)super.clone();
  }

  /**
   * Calculate the residual term in the covariance matrices.
   */
  @Override
  public void update() {
     set(model.method().sigma2(e));
  }  
  
  /**
   * Residual term cannot be fixed at a certain value.
   */
  @Override
  public boolean isFixable() {
    return false;
  }
} // end residual term
