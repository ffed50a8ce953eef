package talratia.mixed;

import talratia.output.DomDecimalFormat;

/**
 * The normal distribution.
 */
public class NormalDistribution {
   private final double mu;
   private final double var;

   public NormalDistribution(double mu, double var) {
      this.mu = mu;
      this.var = var;
   }

   /**
    * Shows distribution using internal number format.
    * @return a normal distribution N(mu,var).
    */
   @Override
   public String toString() {
     // Uses the default double formatting of Java, for example N(0.0,1.5).
     return "N("+mu+","+var+")";  
   }

   /**
    * Returns a printable string of the distribution using the given decimal format.
    * @param format decimal format
    * @return printable string of the distribution.
    */
   public String toString(DomDecimalFormat format) {
      StringBuilder builder = new StringBuilder();
      builder.append("N(");
      // A zero mean is written as plain 0 instead of going through the format.
      if (mu==0)
         builder.append("0");
      else builder.append(format.formatToStringAvoidingZero(Double.valueOf(mu)));
      builder.append(",");
      builder.append(format.formatToStringAvoidingZero(Double.valueOf(var)));
      builder.append(")");
      return builder.toString();
   }

   /**
    * @param format decimal format for presenting the variance parameter.
    * @return the variance of the random effect.
    */
   public String var(DomDecimalFormat format) {
      return format.formatToStringAvoidingZero(var);
   }
}
