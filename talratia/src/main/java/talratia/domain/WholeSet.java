/*
 * A subset holding every observation of one dataset, positions 0 to dim minus one. Its size,
 * membership test and all-ones indicator come from the dataset's dim alone. indicator(data) first
 * builds a whole set for the given dataset.
 */
package talratia.domain;

import talratia.data.DatasetIF;

import java.util.Iterator;
import java.util.List;

import matrix.ConstantIVec;
import matrix.IVec;

import util.concurrent.GuardedBy;
import util.lists.CounterList;

public class WholeSet implements Subset {

    private final DatasetIF data;

    public WholeSet(DatasetIF data) {
        this.data = data;
    }

    @Override
    public Subset forData(DatasetIF data) {
        return new WholeSet(data);
    }

    @Override
    public List<Integer> observations() {
        return new CounterList(data.dim() - 1);
    }

    @Override
    public int size() {
        return data.dim();
    }

    @Override
    public Iterator<Integer> iterator() {
        return new DataIterator();
    }

    @Override
    public DatasetIF data() {
        return data;
    }

    @Override
    public boolean contains(int index) {
        // For a dataset of dim 5, indices 0 to 4 are members, while negative values and 5 are not.
        return index >= 0 && index < size();
    }

    @Override
    public IVec indicator() {
        return new ConstantIVec(size(), 1.0);
    }

    @Override
    public IVec indicator(DatasetIF data) {
        return forData(data).indicator();
    }

    @Override
    public boolean isSubsetOf(Subset another) {
        return false;
    }

    private class DataIterator implements Iterator<Integer> {

        @GuardedBy("this")
        private int next = 0;

        @Override
        public synchronized boolean hasNext() {
            // The bound is read through size() on each call, so it follows the dataset's current
            // dim.
            return next < size();
        }

        @Override
        public synchronized Integer next() {
            // Returns the current position and then advances, relying on the caller to check
            // hasNext() first.
            return next++;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Not applicable");
        }
    }
}
