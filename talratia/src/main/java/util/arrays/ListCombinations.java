/*
 * Enumerates every sublist of a copied list of at most 20 elements, keeping the original order
 * inside each result. IndexArray supplies arrays of 0/1 flags, one per position, in binary
 * counting order with the last element changing fastest. An empty list yields no results. Equal
 * elements at different positions count as distinct, so the same contents can appear more than
 * once.
 */
package util.arrays;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * This class enumerates combinations of the parameter set as lists.
 */
public class ListCombinations<T> implements Iterable<List<T>> {
    private final List<T> original;
    private static final int MAX = 20;

    public ListCombinations(List<T> original) {
        super();
        if(original == null) {
            throw new IllegalArgumentException("null arg.");
        }
        if(original.size() > MAX) {
            throw new IllegalArgumentException("too many elements:"+original.size());
        }

        List<T> list = new ArrayList<T>();
        list.addAll(original);
        this.original = Collections.unmodifiableList(list);
    }

    public Iterator<List<T>> iterator() {
        int [] max = new int[original.size()];
        for(int k=0; k<original.size(); k++) {
            max[k] = 2;
        }
        IndexArray included = new IndexArray(max);
        return new ListIterator(included);
    }

    private class ListIterator implements Iterator<List<T>> {
        private final Iterator<int []> iterator;
        /**
         * Each iterator owns one list, which every next call clears and refills.
         */
        private final List<T> returned;

        public ListIterator(IndexArray indexes) {
            super();
            iterator = indexes.iterator();
            returned = new ArrayList<T>();
        }

        public boolean hasNext() { return iterator.hasNext(); }

        public synchronized List<T> next() {
            if(!hasNext()) {
                throw new NoSuchElementException();
            }

            returned.clear();
            int [] inclusion = iterator.next();

            int ind = 0;
            for(int include : inclusion) {
                if(include == 1) {
                    returned.add(original.get(ind));
                }
                ind++;
            }

            // This read-only view wraps that same list, so it changes on the following next call.
            // Callers that keep a result must copy it.
            return Collections.unmodifiableList(returned);
        }

        /**
         * @throws UnsupportedOperationException
         */
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
