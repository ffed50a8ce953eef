package util.collections;

/**
 * Two values together with a row and column position.
 */
public interface Pair<T> {
   T first();
   T second();
   int row();
   int column();
}
