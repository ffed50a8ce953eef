package talratia.data;

import java.io.Serializable;

/**
 * One stored entry of a {@link PackedXVector}: the position of a regressor and its value.
 */
public class DataPair implements Serializable {

    /**
     * Both fields are final, so a pair never changes once built. The index is not range-checked.
     */
    private final int index;
    private final double value;

    public DataPair(int index, double value) {
        this.index = index;
        this.value = value;
    }

    /**
     * Returns the position of the value in the unpacked vector.
     */
    public int index() {
        return index;
    }

    /**
     * Returns the value.
     */
    public double value() {
        return value;
    }
}
