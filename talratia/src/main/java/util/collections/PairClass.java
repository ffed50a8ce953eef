/*
 * Immutable pair of values with a row and column, equal only when both values and both positions
 * are equal.
 */
package util.collections;

public class PairClass<T> implements Pair<T> {
   
   private final T first;
   private final T second;
   private final int row;
   private final int column;

   public PairClass(T first, T second, int row, int column) {
      this.first = first;
      this.second = second;
      this.row = row;
      this.column = column;
   }

   public T first() {
      return first;
   }

   public T second() {
      return second;
   }

   public int column() {
      return column;
   }

   public int row() {
      return row;
   }

   @Override
   public boolean equals(Object arg) {
      boolean equals = (this == arg);
      if (!equals) {
         if ((arg != null) && (arg.getClass() == this.getClass())) {
            PairClass argv = (PairClass)arg;

            equals = (first.equals(argv.first) && second.equals(argv.second)) &&
               (argv.row == row) && (argv.column == column);
         } else {
            equals = false;
         }
      }
      return equals;
   }

   /**
    * Ignores row and column and is symmetric in the two values, so (a, b) and (b, a) hash alike;
    * equal pairs still get equal hashes, as equals requires.
    */
   @Override
   public int hashCode() {
      return first.hashCode() * second.hashCode() + first.hashCode() + second.hashCode();
   }
   
}
