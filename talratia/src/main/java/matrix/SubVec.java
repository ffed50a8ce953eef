/*
 * Presents a selected set of positions of another vector as a vector of its own. The index list
 * becomes an integer vector that IndirectVec uses to map positions, and the view keeps the
 * source's name. Two views are equal when they have an equal source and the same index list.
 */
package matrix;

import java.util.List;

import util.exceptions.InternalException;

public class SubVec extends IndirectVec {
  private final BaseVec<?> source;
  private final List<Integer> subset;

  public SubVec(final BaseVec<?> source, final List<Integer> subset) {
    // The index list is converted before the ascending check runs, because the superclass call
    // must come first; a null index fails during this conversion.
    super(source, subset_vec(subset));
    if (!ascending(subset))
      throw new InternalException("Subset list not ascending");
    this.source = source;
    this.subset = subset;
    setName(source.nameString());
  }
  
  private static final IVec subset_vec(final List<Integer> subset) {
    final int[] subs = new int[subset.size()];
    int k = 0;
    for (final Integer elem: subset)
      subs[k++] = elem;
    return IVec.create(subs);
  }

  /**
   * Accepts non-decreasing lists, so repeated indices pass; since prev starts at 0, a negative
   * first index fails, e.g. [-1, 2] is rejected while [0, 0, 3] passes.
   */
  private final boolean ascending(final List<Integer> list) {
    boolean valid = true;
    Integer prev = 0;
    for (final Integer elem: list) {
      if (elem < prev) {
        valid = false;
        break;
      }
      prev = elem;
    }
    return valid;
  }
  
  @Override public boolean equals(final Object arg) {
    boolean equals = (this == arg);
    if (!equals)
      if (arg != null && arg.getClass() == getClass()) {
        final SubVec argv = (SubVec) arg;
        equals = argv.source.equals(source) && argv.subset.equals(subset);
      } else
        equals = false;
    return(equals);
  }
  
  /**
   * Hashing only the source stays consistent with equals, because equal views always have equal
   * sources.
   */
  @Override public int hashCode() {
    return(source.hashCode());
  }
}
