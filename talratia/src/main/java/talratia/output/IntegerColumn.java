/*
 * A MethodColumn of Integer values over a list, created with 0 as its default value.
 */
package talratia.output;

import java.util.List;

public class IntegerColumn<T> extends MethodColumn<T, Integer>
  {
        private final static int DEFAULT = 0;

        public IntegerColumn(String name, String methodName, List<T> list)
          {
                super(name, methodName, list, DEFAULT);
          }
        public IntegerColumn(String name, List<T> list)
          {
                super(name, list, DEFAULT);
          }
  }
