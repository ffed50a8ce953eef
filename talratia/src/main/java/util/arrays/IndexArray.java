/*
 * Enumerates every int array whose entry k runs from 0 to maxima[k] minus 1, like an odometer
 * whose last position turns fastest. The constructor fixes the total as the product of the maxima.
 * Each iterator counts its calls up to that total, carrying digits from the end toward the front.
 */
package util.arrays;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Choose unique index values out of each dimension.
 */
public class IndexArray implements Iterable<int []> {
    private final int [] max;
    private final int dim;
    private final int last;
    private final int combinations;
    private static final int MAX = Integer.MAX_VALUE;
 
    public IndexArray(int [] maxima) {
        super();
        dim = maxima.length;
        max = maxima.clone();
        last = dim - 1;

        // The product is also formed as a double, so a count of Integer.MAX_VALUE or more is
        // rejected before the int product can overflow. Zero dimensions, or any maximum of 0,
        // gives zero combinations.
        double maxprod = 1.0;
        int prod = dim == 0 ? 0 : 1;
        for(int maximum : maxima) {
            maxprod *= maximum;
            prod *= maximum;
        }

        if(maxprod>=MAX) {
            throw new RuntimeException("too many combinations");
        }

        combinations = prod;
    }

    public Iterator<int[]> iterator() {
        return new ArrayIterator();
    }

    private class ArrayIterator implements Iterator<int[]> {
        private final AtomicInteger next = new AtomicInteger(0);
        private final int [] array = new int[dim];
        private final int [] returned = new int[dim];

        public ArrayIterator() { super(); }

        public boolean hasNext() {
            return next.get() < combinations;
        }

        public synchronized int [] next() {
            if(!hasNext()) {
                throw new NoSuchElementException();
            }

            System.arraycopy(array, 0, returned, 0, dim);

            // Example with maxima {2, 2}: after {0, 1} is returned, the last digit becomes 2,
            // carries into position 0 and resets to 0, so {1, 0} comes next.
            array[last]++;
            for(int c=last; c>0; c--) {
                if(array[c] >= max[c]) {
                    array[c-1]++;
                    array[c] = 0;
                }
            }

            next.incrementAndGet();

            return returned.clone();
        }

        /**
         * @throws UnsupportedOperationException
         */
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
