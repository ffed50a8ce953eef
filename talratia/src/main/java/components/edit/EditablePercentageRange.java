package components.edit;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import matrix.Vec;
import matrix.VectorIF;

import util.command.ParameterizedCommand;
import util.concurrent.Background;
import util.math.Range;

/**
 * Editable range in percentage.
 * <br>
 * The percentages are applied to the values of a given vector
 */
public class EditablePercentageRange
        extends EditableRange {

    /**
     * Sorted values
     */
    private final AtomicReference<Vec> sorted;

    /**
     * Creation of the range
     * 
     * @param vec vector to compute the percentages
     * @param label label text
     * @param okAction action to take on ok
     */
    public EditablePercentageRange(VectorIF vec, String label,
            ParameterizedCommand<Range> okAction) {
        // The editable bounds are percentages, limited to 0 to 100 and closed at both ends.
        super(label, new Range(0, 100, true, true), okAction);
        sorted = new AtomicReference<>();
        setEnabled(false);
        // The vector is sorted off the GUI thread, and the panel is enabled on the GUI thread only
        // after the sorted copy is stored.
        Background.submit((Callable<Boolean>) new Sorter(vec));
    }

    /**
     * Creates the sorted version of the vector
     */
    private class Sorter
            implements Callable<Boolean>, Runnable {

        private final VectorIF vec;

        /**
         * Construction on a vector
         * 
         * @param vec vector to sort
         */
        public Sorter(VectorIF vec) {
            this.vec = vec;
        }

        @Override
        public Boolean call() {
            sorted.set(vec.toVec().sorted());
            Background.invokeLater(this);
            return true;
        }

        @Override
        public void run() {
            setEnabled(true);
        }
    }

    @Override
    public Range value() {
        Range value;
        if (valid()) {
            // The percentages are applied to the sorted values. This relies on sorted being set,
            // which holds once the panel has been enabled by Sorter.
            value = createPercentageRange(sorted.get());
        } else {
            value = super.value();
        }
        return value;
    }

}
