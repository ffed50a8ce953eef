/*
 * Keeps a dataset's variables as in-memory vectors and serves rows of chosen variables as packed
 * records. records_packed looks up, or stores, one RecordsPacked per set of variable names and row
 * range. The first time that object is iterated, its single RecordIterator walks the rows and
 * appends each record to a memo list. Every later iteration replays that list. Each record lays
 * its values out in sorted name order, with 1.0 for any name the dataset lacks.
 */
package talratia.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import matrix.BaseVec;
import matrix.ConstantVec;
import matrix.Vec;

import util.collections.IdKey;
import util.collections.Keyed;

public class VecDataset extends Dataset implements DatasetIF, Comparable<Dataset>, Keyed<IdKey> {

  private final Map<RecordsPacked, RecordsPacked> memoizedRecords = new ConcurrentHashMap<>();

  public VecDataset() {
  }

  /**
   * The dataset's dimension comes from the first vector, so the list must hold at least one
   * vector; each vector is then added in list order.
   */
  public VecDataset(List<BaseVec> vecs) {
    this(vecs.get(0).dim());
    for( BaseVec vec : vecs ) {
      add(vec);
    }
  }

  public VecDataset(int dim) {
    super(dim);
  }

  public VecDataset(DatasetIF set, List<String> names) {
    super(set, names);
  }

  public VecDataset(BaseVec... vecs) {
    // As with the list form, at least one vector must be passed, since the first one's dimension
    // sizes the dataset.
    this(Arrays.asList(vecs).get(0).dim());
    for( BaseVec vec : vecs ) {
      add(vec);
    }
  }

  @Override
  public void add(Vec... vecs) {
    for( Vec vec : vecs ) {
      add(vec);
    }
  }

  @Override
  public boolean delete() {
    // The superclass deletion runs first; each variable vector is then emptied under this object's
    // lock, and true is returned however the deletion went.
    super.delete();
    synchronized (this) {
      for( BaseVec vec : variables() ) {
        vec.clear();
      }
    }
    return true;
  }

  /**
   * Provide data as iterable over PackedXVectors, in memory
   */
  public Iterable<PackedXVector> records_packed(Collection<String> variables, int begin, int end) {

    /**
     * Records of in-memory x-vector data
     * Assumed variable vectors are equal length
     * (Assumption not checked below)
     */
    RecordsPacked search = new RecordsPacked(variables, begin, end);
    // Lookup uses RecordsPacked.equals on begin, end and sorted names, so [b, a] and [a, b] over
    // the same range share one memoized object and its cached records; the search object is still
    // built in full, with its vector list and iterator, even when a stored one is returned.
    if( !memoizedRecords.containsKey(search) ) {
      memoizedRecords.put(search, search);
    }
    return memoizedRecords.get(search);
  }

  @Override
  public boolean equals(Object arg) {
    return super.equals(arg);
  }

  @Override
  public int hashCode() {
    return 0;
  }

  private class RecordsPacked implements Iterable<PackedXVector> {

    private final int begin;
    private final int last;
    private final Iterator<PackedXVector> iterator;
    /**
     * Because the set is sorted, records follow name order, and a repeated name takes only one
     * slot: [b, a, a] gives slot 0 for a and slot 1 for b.
     */
    private final SortedSet<String> names = new TreeSet<>();
    private final List<BaseVec> vecs_used;
    private final List<PackedXVector> memoized;

    public RecordsPacked(Collection<String> variables, int begin, int last) {
      this.begin = begin;
      this.last = last;
      names.addAll(variables);
      vecs_used = new ArrayList<>();
      for( String name : names ) {
        // A name that is not a variable here gets a constant vector of 1.0 of length dim(), so its
        // slot holds 1.0 in every record.
        if( variable(name) == null ) {
          vecs_used.add(new ConstantVec(dim(), 1.0));
        } else {
          vecs_used.add(variable(name));
        }
      }
      memoized = new ArrayList<>();
      iterator = new RecordIterator(begin, last);
    }

    public RecordsPacked(Collection<String> variables) {
      // Covers every row of the dataset, from 0 up to dim().
      this(variables, 0, dim());
    }

    @Override
    public boolean equals(Object arg) {
      boolean equals = this == arg;
      if( !equals ) {
        if( arg == null || arg.getClass() != getClass() ) {
          equals = false;
        } else {
          RecordsPacked another = (RecordsPacked) arg;
          equals = another.begin == begin &&
                  another.last == last &&
                  another.names.equals(names);
        }
      }
      return equals;
    }

    @Override
    public int hashCode() {
      return 0;
    }

    @Override
    public synchronized Iterator<PackedXVector> iterator() {
      // The first call runs the single live iterator to the end, which fills memoized; every call
      // then replays all of memoized.
      if( memoized.isEmpty() ) {
        while( iterator.hasNext() ) {
          iterator.next();
        }
      }
      return memoized.iterator();
    }

    private class RecordIterator implements Iterator<PackedXVector> {

      private int next = 0;
      private final int dim;
      private final int last;
      private final double[] vec;

      /**
       * Rows run from begin up to but not including last: begin 2 and last 5 yield rows 2, 3 and
       * 4.
       */
      public RecordIterator(int begin, int last) {
        this.next = begin;
        this.last = last;
        this.dim = names.size();
        vec = new double[dim];
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }

      @Override
      public PackedXVector next() {
        for( int k = 0; k < dim; ++k ) {
          // One array is refilled for each row, with k following the sorted names, before it is
          // handed to a new PackedXVector.
          vec[k] = vecs_used.get(k).elem(next);
        }
        ++next;
        PackedXVector record = new PackedXVector(vec);
        // Each record produced is appended to memoized, which is the list that iterator() replays.
        memoized.add(record);
        return record;
      }

      @Override
      public final boolean hasNext() {
        return next < last;
      }
    }
  }
}
