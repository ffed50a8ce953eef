/*
 * A MethodColumn of Double values over a list, created with NaN as its default value.
 */
package talratia.output;

import java.util.List;

    public class DoubleColumn<T> extends MethodColumn<T, Double>
      {
        private final static double DEFAULT = Double.NaN;

        public DoubleColumn(String name, String methodName, List<T> list)
        {
            super(name, methodName, list, DEFAULT);
        }
        public DoubleColumn(String name, List<T> list)
        {
            super(name, list, DEFAULT);
        }
    }
