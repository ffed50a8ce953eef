/*
 * Holds the current DomDecimalFormat and a flag for whether small values switch to scientific
 * notation, and formats numbers with them. All access is synchronized, so format changes and
 * formatting calls see a consistent pair.
 */
package talratia.output;

import java.io.Serializable;

import util.concurrent.GuardedBy;

public class Formatter implements Serializable	
  {
        @GuardedBy("this") private DomDecimalFormat format;
        @GuardedBy("this")private boolean smallShown;
        public static final long serialVersionUID = 190308;		
        public Formatter(DomDecimalFormat format,  boolean showSmall)
          {
                this.format = format;
                smallShown = showSmall;
          }
	
        public synchronized void updateFormat(DomDecimalFormat format)
          {
                this.format = format;
          }
        public synchronized void showSmall(boolean showSmall)
          {
                smallShown = showSmall;
          }
        public synchronized String format(Number value)
          {
                String formatted="";
                // With the flag on, values that would print as zero but are not zero use the
                // format's scientific form; under two decimals, 0.0012 becomes 1.2E-3.
                if (smallShown)
                  {
                        formatted=format.formatToStringAvoidingZero(value);
                  }
                else
                  {
	                formatted=format.formatToString(value);	
                  }
                return formatted;
          }
        public synchronized DomDecimalFormat format()
          { 
                return format;
          }
        public synchronized boolean smallShown()
          {
                return smallShown;
          }
        public synchronized String toString()
          {
                // Gives the presentation name, such as "three decimals".
                return format.toString();
          }
   }
