package talratia.regression;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Order stable between identical objects and 'Constant'
 * is always lower than any other auxiliary variable.
 * 
 */
public class AuxComparator implements Comparator<AuxiliaryVariable>, Serializable {
  /**
   * The serial id is kept fixed so that serialized comparators stay readable.
   */
  @SuppressWarnings("hiding")
  public static final long serialVersionUID = 190308L;

  @Override
  public int compare(AuxiliaryVariable o1, AuxiliaryVariable o2) {
    int cmp;
    if (Constant.class.isInstance(o1) && Constant.class.isInstance(o2)) {
      cmp = 0;
    } else if (Constant.class.isInstance(o1)) {
      cmp = -1;
    } else if (Constant.class.isInstance(o2)) {
      cmp = 1;
    } else {
      // Non-constant variables are ordered by name. Two constants compare equal whatever their
      // data.
      cmp = o1.nameString().compareTo(o2.nameString());
    }
    return cmp;
  }

} // end class AuxComparator
