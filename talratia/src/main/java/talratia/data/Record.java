package talratia.data;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import util.concurrent.GuardedBy;

/**
 * Maps names of regressors to their values. Similar to a row in a
 * column-oriented database-style table where each column has a name
 * and a table has a column name list.
 *
 **/
public class Record extends LinkedHashMap<String, Number>
        implements Map<String, Number> {

    /**
     * A integer index that identifies this record.
     */

    @GuardedBy("this")
    private int index = 0;

    /**
     * Gets the record's index.
     */

    public synchronized int index() {
        return index;
    }

    /**
     * Sets the record's index.
     *
     */

    public synchronized void setIndex(int index) {
        this.index = index;
    }

    /**
     * A <code>Record</code> is equal to another one if they are both
     * <code>Record</code>s AND the contents of their <code>Map</code>
     * are equal and AND the two {@link #index()}es are both the same.
     *
     * @param arg The other.
     * @return True if the other equals this.
     */
    @Override
    public boolean equals(Object arg) {
        boolean equals = this == arg;
        if (! equals) {
            if (arg != null && arg.getClass() == getClass()) {
                Record other = (Record) arg;
                // Two records are equal only when both their entries and their index match. The
                // hash uses only the index, which is consistent with this.
                equals = super.equals(other)
                         && other.index() == this.index();
            } else {
                equals = false;
            }
        }
        return equals;
    }

    /**
     * A <code>Record</code> hash code is the {@link #index() index} 
     *
     * @return The hash code.
     */
    @Override
    public synchronized int hashCode() {
        return index;
    }
    /**
     * Converts the record to a line of text.
     *
     * @param names The names of the variables to include in the text.
     * The order of names in this list determines the order of the variables
     * in the list.
     *
     * @return A string for the values of the variables in the list.
     */

    public String toString(List<String> names) {
        String record = "";
        for (String name : names) {
            // Each value has a leading space. A name missing from the map throws
            // NullPointerException.
            record += " " + get(name).toString();
        }
        return record;
    }

    /**
     * Converts the record to a vector of double values. 
     *
     * @param names The names of the variables to extract to a double vector.
     *
     * @return A vector with the data specified by the names.
     */

    public double[] toDouble(List<String> names, double[] array) {
        // Fills the caller's array in name order. It must hold at least names.size() entries, or
        // an index error is thrown.
        int k = 0;
        for (String name : names) {
            array[k++] = get(name).doubleValue();
        }
        return array;
    }
}
