/*
 * Represents a population restricted to a list of row indices of a base Population, and keeps its
 * own subset of the base cell sizes. Further subsets are mapped to base indices and built directly
 * on the base, so nesting never goes deeper than one level. The total size is summed from the
 * cell-size vector when asked for.
 */
package talratia.data.role;

import talratia.data.DatasetIF;
import talratia.data.NullData;
import talratia.roles.SubRole;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import matrix.IVec;

import util.concurrent.GuardedBy;
import util.gui.gridbag.GridBag;

/**
 * Population inside population.
 */
public class SubPopulation
        extends SubRole<DatasetIF>
        implements PopulationIF, Cloneable {
    @GuardedBy("this") private CellSize subCellSize;
    /**
     * Cached total size; it starts at zero and is filled in lazily by size().
     */
    @GuardedBy("this") private int size;
    
    public SubPopulation(Population population, List<Integer> subset) {
        super(population, DatasetIF.class, subset);
        subCellSize = population.cellSize().subset(this, subset);
    }

    @Override
    public synchronized CellSize cellSize() {
        return subCellSize;
    }

    /**
     * Returns further subset of the population by
     * mapping to appropriate feedback observations.
     * @param subset
     */
    @Override
    @SuppressWarnings("unchecked")
    public PopulationIF subset(List<Integer> subset) {
        // Indices are relative to this subset: with this.subset() = [4, 7, 9], the argument [0, 2]
        // gives base rows [4, 9].
        List<Integer> newSubset = new ArrayList<>();
        for (Integer index: subset)
            newSubset.add(this.subset().get(index));
        return new SubPopulation((Population) base(), newSubset);
    }

    @Override
    public DatasetIF sub(DatasetIF actor, List<Integer> subset) {
        return actor.subset(subset);
    }

    @Override
    public boolean accept(DatasetIF actor) {
       // Only datasets with exactly one row per selected index fit this role.
       return actor.dim() == subset().size();
    }

    @Override
    public DatasetIF nullActor() {
        // A fresh NullData is returned on each call.
        return new NullData();
    }

    @Override
    protected void updateGuiColor(Color color) {}

    @Override
    protected void createGui(GridBag grid) {}

    @Override
    public void updateGui() {}

    @Override
    public PopulationIF clone() throws CloneNotSupportedException {
        SubPopulation retValue = (SubPopulation) super.clone(); 
        synchronized (this) {
        synchronized (retValue) {
        // Replaces the cell-size reference copied by super.clone with a clone, taken while both
        // locks are held.
        retValue.subCellSize = (CellSize) subCellSize.clone();
        }
        }
        return retValue;
    }

    @Override
    public synchronized int size() {
        // A stored 0 or 1 counts as not yet known, so such sizes are recomputed on every call.
        if (size == 0 || size == 1)
            size = calculateSize();
        return size;
    }

    private int calculateSize() {
        return cellSize().asVec().sum();
    }

    @Override
    public int size(Collection<Integer> subset) {
        IVec cellSize = cellSize().asVec();
        return cellSize.sum(subset);
    }
}
