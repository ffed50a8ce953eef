/*
 * Enumerates every subset of a copied collection of at most 20 elements, filling one caller-typed
 * collection for each subset. IndexArray supplies arrays of 0/1 flags, one per element position,
 * and next adds each element whose flag is 1. For [a, b, c] the order is [], [c], [b], [b, c], [a]
 * and onward. An empty collection yields no subsets at all, because IndexArray counts zero
 * combinations for zero dimensions.
 */
package util.arrays;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import util.concurrent.Immutable;

/**
 * This class enumerates combinations of the parameter set.
 */
@SuppressWarnings("unchecked")
public class Combinations<E,T extends Collection<E>> implements Iterable<T> {
    @Immutable
    private final List<E> original;
    private static final int MAX = 20;
    /**
     * The one instance built from the given class is shared by every iterator of this object, and
     * each next call clears and refills it. A caller must copy it to keep a result.
     */
    private final T toReturn;

    public Combinations(T collection, Class<? extends T> type) throws InstantiationException, IllegalAccessException {
        super();
        if(collection == null) {
            throw new IllegalArgumentException("null arg.");
        }
        if(collection.size() > MAX) {
            throw new IllegalArgumentException("too many elements:"+collection.size());
        }

        List<E> list = new ArrayList<E>();
        list.addAll(collection);
        original = Collections.unmodifiableList(list);

        toReturn = type.newInstance();
    }

    public Iterator<T> iterator() {
        int [] max = new int[original.size()];
        for(int k=0; k<original.size(); k++) {
            max[k] = 2;
        }
        IndexArray included = new IndexArray(max);
        return new SetIterator(included);
    }

    private class SetIterator implements Iterator<T> {
        private final Iterator<int []> iterator;

        public SetIterator(IndexArray indexes) {
            super();
            iterator = indexes.iterator();
        }

        public boolean hasNext() { return iterator.hasNext(); }

        public T next() {
            if(!iterator.hasNext()) {
                throw new NoSuchElementException();
            }
            
            toReturn.clear();
            int [] inclusion = iterator.next();

            int ind = 0;
            for(int include : inclusion) {
                if(include == 1) {
                    toReturn.add(original.get(ind));
                }
                ind++;
            }

            return toReturn;
        }

        /**
         * @throws UnsupportedOperationException
         */
        public void remove() {
            throw new UnsupportedOperationException();
        }

    }

}
