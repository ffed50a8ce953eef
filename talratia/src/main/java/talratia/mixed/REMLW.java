package talratia.mixed;

import talratia.data.role.Response;

import matrix.Matrix;
import matrix.Vec;

import util.concurrent.GuardedBy;

/**
 * Weighted REML.
 */
public class REMLW extends MLW {
   @GuardedBy("this")
   private int df; // degrees of freedom

   public REMLW() {
      super();
   }

   public REMLW(Vec weights, Matrix x, Matrix z, Tmatrix t, Response y) {
      super(weights, x, z, t, y);
      // As in REML: observations minus fixed effects columns, for example 50 minus 3 gives 47.
      df = y.actor().dim()-x.cols();
   }

   @Override
   synchronized public int df() {
      return df;
   }

   @Override
   public String nameString() {
      return "REML-W";
   }

   /**
    * Are these equal just as estimation algorithms.
    * @param arg Something to compare to
    * @return whether the two objects are equal as estimation algorithms.
    */
   @Override
   public boolean equals(Object arg) {
      // Equality is decided by MLW; df is not compared.
      boolean equals = this == arg;
      if (!equals) {
         equals = super.equals(arg);
      }
      return equals;
   }

   /**
    * @return 0
    */
   @Override
   public int hashCode() {
      // A constant hash keeps hashCode consistent with the inherited equality.
      return 0;
   }
}
