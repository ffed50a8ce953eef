package talratia.mixed;

import talratia.data.role.Response;

import matrix.Matrix;
import matrix.Vec;

import util.concurrent.GuardedBy;

/**
 * Restricted maximum likelihood estimation.
 */
public class REML extends ML {
   @GuardedBy("this")
   private int df; // degrees of freedom

   public REML() {
      super();
   }

   public REML(Vec weights, Matrix x, Matrix z, Tmatrix t, Response y) {
      super(weights, x, z, t, y);
      // REML degrees of freedom are the number of observations minus the number of fixed effects
      // columns, for example 100 observations and 4 columns give 96.
      df = y.actor().dim()-x.cols();
   }

   @Override
   synchronized public int df() {
      return df;
   }

   @Override
   public String nameString() {
      return "REML";
   }

   /**
    * Are these equal just as estimation algorithms.
    * @param arg Something to compare to
    * @return whether the two objects are equal as estimation algorithms.
    */
   @Override
   public boolean equals(Object arg) {
      // Equality is decided by ML, so REML adds no fields of its own to compare.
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
      // A constant hash keeps hashCode consistent with equals, whatever equals compares.
      return 0;
   }

}
