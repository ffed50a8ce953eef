package talratia.data;

import java.io.Serializable;
import java.util.Iterator;

import matrix.Vec;

/**
 * Stores a vector of regressors, typically with many zeroes, of the
 * form <code> (i, x_i) </code>. The data consists of
 * <code>(j, x_{b_j} }</code>.
 *
 **/
public class PackedXVector implements Iterable<DataPair>, Serializable {

    private int[] index;
    private double [] value;

    /**
     * The arrays stay null here, so indexes(), prod() and iterator() throw until they are set.
     */
    public PackedXVector() {
    }

    public PackedXVector(Vec x) {
        // Copies the vector first, so later changes to x do not reach the packed arrays.
        this(x.copy());
    }

    /**
     * Keeps only the nonzero entries with their positions. For example, {0, 2.5, 0, 1} gives index
     * {1, 3} and value {2.5, 1}.
     */
    public PackedXVector(double[] x) {
        int[] packedIndex = new int[x.length];
        double[] packedValue = new double[x.length];
        int pos = 0;
        for (int k = 0; k < x.length; k += 1) {
            if (x[k] != 0) {
                packedIndex[pos] = k;
                packedValue[pos] = x[k];
                pos += 1;
            }
        }
        index = new int[pos];
        value = new double[pos];
        System.arraycopy(packedIndex, 0, index, 0, pos);
        System.arraycopy(packedValue, 0, value, 0, pos);
    }

    /**
     * Returns the indexes of the values for this vector.
     */
    public int[] indexes() {
        return index.clone();
    }

    /**
     * Returns the inner product of this vector with another beta vector.
     */
    public double prod(double[] beta) {
        // Only the stored nonzero terms are summed. beta must be long enough to cover the largest
        // stored index.
        double sum = 0;
        for (int k = 0; k < index.length; k += 1) {
            sum += value[k] * beta[index[k]];
        }
        return sum;
    }

    private class PairIterator implements Iterator<DataPair> {
        private int next = 0;
        /**
         * Fixed when the iterator is created, from the arrays at that time.
         */
        private final int last = index.length;

        @Override
        public boolean hasNext() {
            return next < last;
        }

        @Override
        public DataPair next() {
            DataPair pair =
                     new DataPair(index[next], value[next]);
            next += 1;
            return pair;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    @Override
    public Iterator<DataPair> iterator() {
        return new PairIterator();
    }
}
