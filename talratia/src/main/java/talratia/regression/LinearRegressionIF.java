/*
 * Read access to a linear model's residual variance, equation, R² and cross products.
 */
package talratia.regression;

import talratia.models.ModelIF;
import talratia.parameters.Sigma2;

import util.html.HtmlCode;

public interface LinearRegressionIF extends ModelIF {
   public Sigma2 sigma2();
   public HtmlCode equation();
   
   public double r2();
   public CrossProductSet crossProducts();

}
