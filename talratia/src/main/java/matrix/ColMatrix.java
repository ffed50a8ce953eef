package matrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.contract.PreCondition;

/**
 * A matrix represented by a list of columns.
 * 
 *
 */
public class ColMatrix extends Matrix {
    private final List<Vec> columns;
    /**
     * Initialize from a sequence of columns.
     * @param cols => Non-null, not empty.
     */
    public ColMatrix(List<Vec> cols) { 
        // An empty list throws at get(0) before the dimension check runs.
        super(cols.get(0).dim(), cols.size()); 
        PreCondition.checkR(identicalDimensions(cols), "different dimensions");
        this.columns = new ArrayList<>();
        // The list is copied, but the Vec columns are shared.
        columns.addAll(cols);
    }
    /**
     * Initialize from one column.
     * @param col
     */
    public ColMatrix(Vec col) {
        this(Arrays.asList(col));
    }
    /**
     * 
     * @param cols
     * @return True iff all of the columns have identical dimensions.
     */
    private static boolean identicalDimensions(List<Vec> cols) {
        boolean identical = true;
        int dim = cols.get(0).dim();
        for (Vec vec: cols) identical &= vec.dim() == dim;
        return identical;
    }
    /**
     * The columns are handed over as the rows of the transpose.
     */
    @Override public Matrix transpose() { return new RowMatrix(new ArrayList<Vec>(columns)); }
    @Override public boolean isDiagonal() { return false; }
    @Override public boolean equals(Object arg) { return super.equals(arg); }
    @Override public int hashCode() { return 0; }
    @Override public double elem(int r, int c) {
        return columns.get(c).elem(r); 
    }
    @Override public Vec col(int c) { return columns.get(c); }
}
