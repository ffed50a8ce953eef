package talratia.regression;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Order stable for string representation of auxiliary variables
 * and the constant is always lower than any other auxiliary variable.
 */
public class AuxNameComparator implements Comparator<String>, Serializable {
  private final String constant;

  @SuppressWarnings("hiding")
  public static final long serialVersionUID = 190308L;

  /**
   * Creates a new instance of AuxNameComparator
   */
  public AuxNameComparator() {
    // This matches Constant.NAME, so the constant term is sorted first by name as well.
    constant = "1";
  }

  @Override
  public int compare(String o1, String o2) {
    int cmp = 0;

    // Both arguments must be non-null. Two constant names compare as equal.
    if (o1.equals(constant) && o2.equals(constant)) {
      cmp = 0;
    } else if (o1.equals(constant)) {
      cmp = -1;
    } else if (o2.equals(constant)) {
      cmp = 1;
    } else {
      cmp = o1.compareTo(o2);
    }

    return cmp;
  }

} // end class AuxNameComparator
