/*
 * Enumerates every subset of a given set of at most 20 elements. The set is copied into a list in
 * its own iteration order. Each IndexArray array of 0/1 flags picks the elements at positions
 * flagged 1, with the last element changing fastest: for {a, b} the results are {}, {b}, {a}, {a,
 * b}. An empty set yields no results at all.
 */
package util.arrays;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * This class enumerates combinations of the parameter set as subsets.
 */
public class SetCombinations<T> implements Iterable<Set<T>> {
    private final List<T> original;
    private static final int MAX = 20;

    public SetCombinations(Set<T> original) {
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

    public Iterator<Set<T>> iterator() {
        int [] max = new int[original.size()];
        for(int k=0; k<original.size(); k++) {
            max[k] = 2;
        }
        IndexArray included = new IndexArray(max);
        return new SetIterator(included);
    }

    private class SetIterator implements Iterator<Set<T>> {
        private final Iterator<int []> iterator;
        /**
         * LinkedHashSet keeps each result in the copied list's order. The same set is cleared,
         * refilled and returned directly on every next call, so it stays mutable and is
         * overwritten by the following result.
         */
        private final Set<T> returnedSet;

        public SetIterator(IndexArray indexes) {
            super();
            iterator = indexes.iterator();
            returnedSet = new LinkedHashSet<T>();
        }

        public boolean hasNext() { return iterator.hasNext(); }

        public synchronized Set<T> next() {
            if(!hasNext()) {
                throw new NoSuchElementException();
            }

            returnedSet.clear();
            int [] inclusion = iterator.next();

            int ind = 0;
            for(int include : inclusion) {
                if(include == 1) {
                    returnedSet.add(original.get(ind));
                }
                ind++;
            }

            return returnedSet;
        }

        /**
         * @throws UnsupportedOperationException
         */
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
