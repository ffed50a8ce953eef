package talratia.parameters;

import talratia.output.DomDecimalFormat;

import util.gui.DialogIF;
import util.html.HtmlCode;
import util.name.Named;

/**
 * Identification of types representing either model parameters 
 * (e.g. those in {@link talratia.parameters.Beta}) or parameters
 * for the random part of models (e.g. those of 
 * {@link talratia.parameters.Sigma2}).
 */
public interface ParameterIF extends Named {

  
  /**
   * @return The current parameter value.
   */
  public Double value ();

  public Double min ();

  public Double max ();

  
  /**
   * @return true if the parameter is kept fixed in estimation.
   */
  public boolean isFixed ();
  
  
  public double prod (double val);
  
  public double square ();
  
  public double power (double val);
  
  
  public void set (double val);
  
  
  /**
   * @return the default initial value of this parameter.
   */
  public Double defaultValue ();
  
  
  /**
   * Initializes the parameter value before running an estimation algorithm.
   */
  public void initializeForAlgorithm () ;
  
    
  /**
   * @return The object owning this parameter. 
   */
  public Named id ();

  
  /**
   * The parameter formatted for display with the given format.
   * @param format a decimal format
   * @param index a subscript, or empty for none
   * @return the representation of this parameter
   */
  public HtmlCode componentFormatted (DomDecimalFormat format, String index);
  
  
  public DialogIF dialog ();
  
    
  /**
   * @return A string containing the parameter value. 
   */
  public String toString (); 
  
}
