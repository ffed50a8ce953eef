package util.comparators;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Compares two {@link java.lang.Number numbers} by their absolute value.
 */
public class AbsoluteComparator implements Comparator<Number>, Serializable
{

    /* Returns a negative integer, zero, or a positive integer depending on whether the
     * absolute value of {@code o1} is less than, equal to, or greater than the absolute
     * value of {@code o2}.
     * <p/>A value that is not a number is treated as 0.
     */

    @Override
    public int compare(final Number o1,
                       final Number o2)
    {
        // NaN counts as 0, so NaN compares equal to 0 and -0.0. Infinities keep their magnitude.
        double v1 = Math.abs(Double.isNaN(o1.doubleValue()) ? 0.0 : o1.doubleValue());
        double v2 = Math.abs(Double.isNaN(o2.doubleValue()) ? 0.0 : o2.doubleValue());

        int cmp = 0;
        if (v1 < v2)
        {
            cmp = -1;
        }
        else
        {
            if (v1 > v2)
            {
                cmp = 1;
            }
        }

        return cmp;
    }

}
