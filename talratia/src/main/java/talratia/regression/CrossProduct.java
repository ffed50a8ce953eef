package talratia.regression;

import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;

import java.io.Serializable;

import util.contract.PreCondition;
import util.exceptions.InternalException;

/**
 * Cross product of variables calculated as v1'v2 where v1 and v2 are specified auxiliary variables.
 * <p>
 * The sequence of two variables matters in the object definition.
 * 
 */
public class CrossProduct implements Serializable {
  /**
   * Variables of which the product is an element. The cross product is assumed
   * to be {@code a'b}.
   */
  private final AuxiliaryVariable a, b;
  
  @SuppressWarnings("hiding")
  public static final long serialVersionUID = 190308L;
  
  /**
   * Make a cross product for two auxiliary variables of the same dimension.
   * 
   * @param a First column of the product.
   * @param b Second column of the product.
   */
  public CrossProduct(AuxiliaryVariable a, AuxiliaryVariable b) {
    PreCondition.notNull("arg", a, b);
    // Both columns must have the same length so the elementwise sum is defined.
    PreCondition.checkR(a.dim() == b.dim(), "dim");
    this.a = a;
    this.b = b;
  }

  /**
   * Calculate the cross product from the information in the variables it is referring to.
   * Note that cross product is always A'B, never B'A.
   * 
   * @return Result of the cross product.
   */
  public double value() {
    double value = 0;
    try {
      for (int k = 0; k < a.dim(); k++) {
        // Sum over rows of a(k)*b(k). For example, (1,2) and (3,4) give 1*3 + 2*4 = 11.
        value += a.elem(k)*b.elem(k);
      }
      
    } catch(InternalException ex) {
      ErrorLogger.log(
          "Crossproduct of "+a.nameString()+ " and " + b.nameString() + " fails ",
          ex);
      // An element access failure is logged and then stops the run.
      throw new DontContinueException();
    }
    return value;
  }

  @Override
  public boolean equals(Object arg) {
    boolean equals = this == arg; 
    if (!equals) {
      if (arg == null || arg.getClass() != getClass()) {
        equals = false;
      } else {
        CrossProduct argv = (CrossProduct) arg;
        // The order of the operands matters: a'b and b'a are different keys even though their
        // values are equal.
        equals = argv.a.equals(a) && argv.b.equals(b); 
      }
    }
    return equals;
  }
  
  @Override
  public int hashCode() {
    // A symmetric hash, so a'b and b'a fall into the same bucket but are told apart by equals.
    return a.hashCode() + b.hashCode() + a.hashCode()*b.hashCode();
  }
  
  @Override
  public String toString() {
    return a.nameString() + "'" + b.nameString();
  }
}
