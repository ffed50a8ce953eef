/*
 * Keeps a fixed registry of English-locale number formats with 0, 1, 2, 3, 4 and 10 decimal
 * places, each paired with a scientific-notation format and a zero string. format(n) looks up a
 * format by its digit count, and formatToString turns a Number into text according to its kind.
 * formatToStringAvoidingZero falls back to the paired scientific format when a nonzero value would
 * print as zero text. The static block fills the collections once. Equality is by pattern, and the
 * small-format map relies on this.
 */
package talratia.output;

import talratia.data.parsers.AmbiguousNumber;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import matrix.StringValued;

public class DomDecimalFormat extends DecimalFormat
  {
        private final int digits;
        private final String pattern, presentation;
        private static final String NAN_AS_STRING = "-";
        private static final String FAILED_NUMBER = ".";
        /**
         * list, zeroes and smallFormat are filled in matching order by the static block; zeroes
         * holds the exact text each list format prints for zero.
         */
        private static final List<DomDecimalFormat> list = new ArrayList<DomDecimalFormat>();
        private static final List<String> zeroes = new ArrayList<String>();
        private static final Map<DomDecimalFormat, DomDecimalFormat> smallFormat = new HashMap<DomDecimalFormat, DomDecimalFormat>();
        private static final DomDecimalFormat accurate;
    
        // initialization sets 10 decimal places as default
        static
          {
            accurate = new DomDecimalFormat("#0.0000000000", "accurate", 10);

            DomDecimalFormat integers = new DomDecimalFormat("###0", "no decimals", 0);
            list.add(integers);
            // The scientific formats carry the same presentation text but a different pattern, so
            // they are not equal to their list counterparts.
            smallFormat.put(integers, new DomDecimalFormat("0E0", "no decimals", 0));
            zeroes.add("0");

            DomDecimalFormat f = new DomDecimalFormat("##0.0", "one decimal", 1);
            DomDecimalFormat sf = new DomDecimalFormat("0.#E0", "one decimal", 1);
            list.add(f);
            smallFormat.put(f, sf);
            zeroes.add("0.0");

            DomDecimalFormat twoDecimals = new DomDecimalFormat("###0.00", "two decimals", 2);
            list.add(twoDecimals);
            smallFormat.put(twoDecimals, new DomDecimalFormat("0.##E0", "two decimals", 2));
            zeroes.add("0.00");

            f = new DomDecimalFormat("#0.000", "three decimals", 3);
            sf = new DomDecimalFormat("0.###E0", "three decimals", 3);
            list.add(f); 
            smallFormat.put(f, sf);
            zeroes.add("0.000");

            f = new DomDecimalFormat("#0.0000", "four decimals", 4);
            sf = new DomDecimalFormat("0.####E0", "four decimals", 4);
            list.add(f); 
            smallFormat.put(f, sf);
            zeroes.add("0.0000");

            list.add(accurate);
            sf = new DomDecimalFormat("0.000000000E0", "accurate", 10);
            smallFormat.put(accurate, sf);
            zeroes.add("0.0000000000");
      }

        public DomDecimalFormat(String pattern, String presentation, int fractionDigits)
          {
                super(pattern);
                this.pattern = pattern;
                this.presentation = presentation;
                digits = fractionDigits;
                // English symbols fix '.' as the decimal separator whatever the default locale is.
                setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ENGLISH));
          }
        public DomDecimalFormat smallFormat()
          {
                // The lookup finds the key with a matching pattern. A format outside the six
                // registered patterns, including a scientific one, gets null.
                return smallFormat.get(this);
          }
        public static DomDecimalFormat accurate()
          {
                return accurate;
          }
        public int digits()
          {
                return digits;
          }
        public int getMinimumFractionDigits()
          {
                return digits;
          }
        public int getMaximumFractionDigits()
          {
                return digits;
          }
        public static DomDecimalFormat format(int fractionDigits)
          {
                // Falls back to the 10-digit format, so format(5) returns accurate; if several
                // entries share a digit count, the last one wins.
                DomDecimalFormat f = accurate;
                for(DomDecimalFormat format: list)
                  {
                        if(format.digits() == fractionDigits)
                          {
                                f = format;
                          }
                  }
                return f;
          }

        public String toString()
          {
                return presentation;
          }
        public boolean equals(Object arg)
          {
                boolean equals=false;
                if (this == arg)
                  {
                        equals=true;
                  }
                else if ((arg == null) || (arg.getClass() != this.getClass()))
                  {
                        equals=false;
                  }
                else
                  {
                        DomDecimalFormat argv = (DomDecimalFormat) arg;
                        // Equal patterns make two formats equal, regardless of presentation text
                        // or digit count.
                        equals=(pattern.equals(argv.pattern));
                  }
                return equals;
          }
        public int hashCode()
          {
                // A constant hash is consistent with equality by pattern; map lookups then rely on
                // equals alone.
                return 0;
          }
        public static List<DomDecimalFormat> list()
          {
                return list;
          }

        public static DomDecimalFormat parameterDefault()
          {
                return format(4);
          }
        public static DomDecimalFormat estimateDefault()
          {
                return format(0);
          }

        public String formatToString(Number val)
          {
                String str = "";

                // Floating kinds go through the pattern; for example, 3.14159 under two decimals
                // gives 3.14, and NaN becomes "-".
                if((val instanceof Double || val instanceof Float || val instanceof AmbiguousNumber))
                  {
                        double value = val.doubleValue();
                        if(Double.isNaN(value))
                          {
                                str = NAN_AS_STRING;
                          }
                        else
                          {
                                str = format(value);
                          }
                  }
                else if(val instanceof StringValued)
                  {
                        str = val.toString();
                  }
                else
                  {
                        // Other numbers print as whole values, so Integer 7 gives 7 whatever the
                        // pattern.
                        str = Long.toString(val.longValue());
                  }
                return str;
          }
        private boolean looksZero(String string)
          {
                boolean found = false;

                for(String zero: zeroes)
                  {
                        if(string.equals(zero)) found = true;
                        // Text with a comma decimal separator also counts as zero; 0,00 matches
                        // 0.00.
                        if(string.replace(',', '.').equals(zero)) found = true;
                        if(found) break;
                  }
                return found;
          }
        public String formatToStringAvoidingZero(Number val)
          {
                String str = formatToString(val);

                if(!str.equals(NAN_AS_STRING))
                  {
                        double value = val.doubleValue();
                        if(!Double.isNaN(value))
                          {
                                try
                                  {
                                        // Under two decimals, 0.0012 prints as 0.00, which matches
                                        // a zero string, so it is reprinted with 0.##E0 as 1.2E-3.
                                        // An exact zero keeps 0.00.
                                        if(looksZero(str) && value != 0 && value != -0)
                                          {
                                                str=smallFormat().format(value);						
                                          }
                                  }
                                catch(NumberFormatException ex)
                                  {
                                        // If reformatting throws NumberFormatException, the text
                                        // becomes "." instead.
                                        str = FAILED_NUMBER;
                                  }
                          }
                  } 
                return str;
          }
  }
