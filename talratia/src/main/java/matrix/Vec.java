/*
 * Dense real vector with a direction: vertical by default, horizontal after t() or rotate(), which
 * decides what rows() and cols() report and which shapes arithmetic and products accept. Values
 * sit in a private array, but subclasses built through the dim-only constructor keep that array
 * null and supply values by overriding elem, so data(), copy() and sum() fall back to elem(k).
 * Most operations return a new vertical Vec built from a copy. An isSorted flag, set only by
 * sorted(), lets the percentile methods skip sorting; it and the direction are read and written
 * under the object's lock.
 */
package matrix;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicInteger;

import util.arrays.ComparableContents;
import util.concurrent.GuardedBy;
import util.contract.PostCondition;
import util.contract.PreCondition;

public class Vec extends BaseVec<Double> implements Serializable, ComparableContents {
  
  private final double[] data;
  private final int dim;
  @GuardedBy("this") private Direction dir;
  @GuardedBy("this") private boolean isSorted = false;

  /**
   * Absolute tolerance used by equalContents: values differing by less than this count as equal.
   */
  private static final double EQUALS_MIN = 1.0e-10;

  protected enum Direction { VERTICAL, HORIZONTAL }

  public Vec(final NumberSource source) {
    super(source);
    this.dim = source.dim();
    this.data = new double[source.dim()];
    int ind = 0;
    for (final Number elem: source)
      data[ind++] = elem.doubleValue();
    this.dir = Direction.VERTICAL;
  }

  public Vec(final List<? extends Number> values) {
    this.dim = values.size();
    this.data = new double[dim];
    int ind = 0;
    for (final Number elem: values)
      data[ind++] = elem.doubleValue();
    dir = Direction.VERTICAL;
  }

  public Vec(final int ... values) {
    this.dim = values.length;
    this.data = new double[dim];
    int ind = 0;
    for (final int elem: values)
      data[ind++] = elem;
    dir = Direction.VERTICAL;
  }

  public Vec(final String name, final int ... values) {
    this(values);
    setName(name);
  }

  /**
   * Leaves data null, so a subclass using this constructor must override elem for every index
   * below dim.
   */
  protected Vec(final int dim) {
    this.dim = dim;
    this.dir = Direction.VERTICAL;
    this.data = null;
  }

  protected Vec(final double[] d) {
    this.dim = d.length;
    this.dir = Direction.VERTICAL;
    this.data = new double[d.length];
    System.arraycopy(d, 0, data, 0, dim);
  }

  /**
   * Stores d without copying it, so later writes to d show up in this vector.
   */
  protected Vec(final double[] d, final boolean aliased, final Direction dir) {
    this.dim = d.length;
    this.dir = dir;
    this.data = d;
  }
  
  /**
   * Copies the name and settings of vector from the base class, but takes its values only from d,
   * which must be non-empty.
   */
  protected Vec(final BaseVec vector, final double[] d) {
    super(vector);
    PreCondition.checkR(d.length > 0, IllegalArgumentException.class, "arg");
    this.dim = d.length;
    this.dir = Direction.VERTICAL;
    this.data = d.clone();
    PostCondition.check(data != null && dim > 0, "empty or null data");
  }

  protected Vec(final double[] d, final Direction dir) {
    this(d);
    this.dir = dir;
  }
    
  public static Vec create(final double[] d) {
    Vec vec = null;
    if (d.length == 0)
      vec = new Vec(0);
    else {
      final double[] c = new double[d.length];
      System.arraycopy(d, 0, c, 0, d.length);
      vec = new Vec(c);
    }
    return vec;
  }
  
  public static Vec create(final String name, final double[] d) {
    final Vec vec = create(d);
    vec.setName(name);
    return vec;
  }
  
  public static Vec create(final BaseVec vector, final double[] d) {
    final double[] c = new double[d.length];
    System.arraycopy(d, 0, c, 0, d.length);
    return new Vec(vector, c);
  }
  
  /**
   * BaseVec arguments go through their own toVec, and other VectorIF types through the
   * NumberSource constructor; the name is copied in every case.
   */
  public static Vec create(final VectorIF vector) {
    Vec value = null;
    if (vector instanceof BaseVec) {
      final BaseVec v = (BaseVec) vector;
      if (v.dim() == 0)
        value = new Vec(new double[0]);
      else
        value = v.toVec();
    } else
      value = new Vec(vector);
    value.setName(vector.nameString());
    return value;
  }
  
  private static boolean containsSpecials(final double[] d) {
    boolean found = false;
    for (final double elem: d) {
        if (Double.isNaN(elem) || Double.isInfinite(elem)) {
        found = true;
        break;
      }
    }
    return found;
  }
  
  /**
   * Always returns a fresh array: a clone of the stored values, or one rebuilt from elem when
   * there is no stored array.
   */
  protected double[] data() {
    if (data != null)
      return data.clone();
    final int dim = dim();
    final double[] d = new double[dim];
    for (int k = 0; k < dim; k++)
      d[k] = elem(k);
    return d;
  }
  
  @Override
  public double elem(final int k) {
    return data[k];
  }
  
  @Override
  public Double elemObject(final int k) {
    return elem(k);
  }
  
  @Override
  public int dim() {
    return dim;
  }
  
  /**
   * Rows by columns, e.g. a vertical vector of dim 3 gives "3*1".
   */
  public String dimensions() {
    return "" + rows() + "*" + cols();
  }
  
  public synchronized boolean isHorizontal() {
    return dir == Direction.HORIZONTAL;
  }
  
  public synchronized boolean isVertical() {
    return dir == Direction.VERTICAL;
  }
  
  public Vec concatenate(final Vec another) {
    Vec vec = null;
    final double[] newdata = new double[dim()+another.dim()];
    if (newdata.length == 0)
      vec = create(newdata);
    else {
      System.arraycopy(data(), 0, newdata, 0, dim());
      System.arraycopy(another.data(), 0, newdata, dim(), another.dim());
      vec = new Vec(newdata);
    }
    return vec;
  }

  @Override
  public boolean equals(final Object arg) {
    boolean equals = (this == arg);
    if (!equals)
      if (arg != null && arg.getClass() == getClass()) {
        final Vec argv = (Vec) arg;
        // Requires an exact class match and an equal name on top of equalContents, so two vectors
        // with the same values but different names are not equal.
        equals = argv.nameString().equals(nameString()) && equalContents(argv);
      } else
        equals = false;
    return(equals);
  }
  
  @Override
  public int hashCode() {
    // Consistent with equals, since equal vectors share name and dimension.
    return(dim()+nameString().hashCode());
  }
  
  /**
   * The result copies its values and flips the direction; this vector itself keeps its direction,
   * unlike rotate().
   */
  public synchronized Vec t() {
    if (data != null)
      return new Vec(data, (dir == Direction.VERTICAL) ? Direction.HORIZONTAL : Direction.VERTICAL);
    else {
      final double[] newdata = new double[dim()];
      for (int k = 0; k < dim(); k++)
        newdata[k] = elem(k);
      return new Vec(newdata, (dir == Direction.VERTICAL) ? Direction.HORIZONTAL : Direction.VERTICAL);
    }
  }
  
  protected synchronized void rotate() {
    dir = (dir == Direction.VERTICAL) ? Direction.HORIZONTAL : Direction.VERTICAL;
  }
  
  /**
   * The dim is the row count only when the vector is vertical; a horizontal vector is one row, and
   * cols() mirrors this.
   */
  public synchronized int rows() {
    return dir == Direction.VERTICAL ? dim() : 1;
  }
  
  public synchronized int cols() {
    return dir == Direction.VERTICAL ? 1 : dim();
  }
  
  /*
   * Same shape and dimension, and all elements equal within EQUALS_MIN.
   */
  @Override
  public boolean equalContents(final Object arg) {
    boolean equals = true;
    int k;
    
    // Any Vec subclass qualifies here, unlike equals, which needs the same class. Shapes must
    // match, so a vertical and a horizontal vector with dim above 1 differ, while two vectors of
    // dim 1 are both 1*1; a NaN in either vector makes them unequal.
    equals &= arg != null && Vec.class.isAssignableFrom(arg.getClass());
    if (equals) {
      final Vec argv = (Vec) arg;
      equals &= rows() == argv.rows() && cols() == argv.cols();
      if (equals)
        equals &= dim() == argv.dim();
      if (equals)
        for (k = 0; k < dim(); k++)
          equals &= (Math.abs(elem(k)-argv.elem(k)) < EQUALS_MIN);
    }
    return equals;
  }
  
  @Override
  public String toString() {
    return this.nameString();
  }
  
  public String inspect() {
    return Arrays.toString(data());
  }
  
  @Override
  public Double sum() {
    double sum = 0.0;
    if (data != null)
      for (int k = 0; k < dim(); k++)
        sum += data[k];
    else
      for (int k = 0; k < dim(); k++)
        sum += elem(k);
    return sum;
  }
  
  public Double sum(final Iterable<Integer> subset) {
    double sum = 0.0;
    for (final Integer obs: subset)
      sum += elem(obs);
    return sum;
  }

  /**
   * Element-wise product, e.g. [1,2,3] weighted by [2,2,2] gives [2,4,6]; the result is vertical
   * whatever the directions of the inputs.
   */
  public Vec weightedBy(final BaseVec w) {
    PreCondition.notNull("arg", w);
    PreCondition.checkR(w.dim() == dim(), IllegalArgumentException.class, "this.dim()="+dim()+" weight.dim()="+w.dim());
    final double[] newdata = copy();
    if (w instanceof Vec) {
      final double[] wdata = ((Vec) w).copy();
      for (int k = 0; k < dim(); k++)
        newdata[k] *= wdata[k];
    } else
      for (int k = 0; k < dim(); k++)
        newdata[k] *= w.elem(k);
    return new Vec(newdata);
  }
  
  @Override
  public Vec toVec() {
    return this;
  }
  
  /**
   * The int cast truncates toward zero: 2.7 becomes 2 and -2.7 becomes -2; the name carries over.
   */
  public IVec toIVec() {
    final int[] idata = new int[dim()];
    for (int k = 0; k < dim(); k++)
      idata[k] = (int) elem(k);
    final IVec vec = new IVec(idata);
    vec.setName(name());
    return vec;
  }
  
  /**
   * An empty vector counts as binary, and isConstant likewise treats an empty vector as constant.
   */
  public boolean isBinary() {
    boolean found = false;
    for (int k = 0; k < dim(); k++)
      if (elem(k) != 0.0 && elem(k) != 1.0) {
        found = true;
        break;
      }
    return !found;
  }

  @Override
  public boolean isConstant() {
    boolean constant = false;
    if (dim() != 0) {
      boolean foundDiff = false;
      final double first = elem(0);
      for (int k = 1; k < dim(); k++)
        if (elem(k) != first) {
          foundDiff = true;
          break;
        }
      constant = !foundDiff;
    } else
      constant = true;
    return constant;
  }
  
  /**
   * Uses exact ==, so NaN never matches; indexOf returns the first matching position, or -1.
   */
  public boolean contains(final double val) {
    boolean found = false;
    for (int k = 0; k < dim(); k++)
      if (elem(k) == val) {
        found = true;
        break;
      }
    return found;
  }
  
  public int indexOf(final double value) {
    int ind = -1;
    for (int k = 0; k < dim(); k++)
      if (elem(k) == value) {
        ind = k;
        break;
      }
    return ind;
  }
  
  /**
   * Positions of the first occurrence of the minimum and of the maximum.
   */
  public int minInd() {
    return indexOf(new Statistics(this).min());
  }
  
  public int maxInd() {
    return indexOf(new Statistics(this).max());
  }
  
  /**
   * Ascending copy marked as sorted so the percentile methods accept it; the name and direction
   * are not carried over.
   */
  public Vec sorted() {
    final double[] d = copy();
    Arrays.sort(d);
    final Vec sorted = create(d);
    synchronized(sorted) {
      sorted.isSorted = true;
    }
    return sorted;
  }
  
  /**
   * A sorted flag short-circuits the scan; otherwise each adjacent pair is checked for
   * non-decreasing order, and vectors of dim 0 or 1 count as sorted.
   */
  public boolean isSorted() {
    boolean sorted = true;
    boolean isSorted_ = false;
    synchronized(this) {
      isSorted_ = isSorted;
    }
    if (dim() != 1 && !isSorted_)
      for (int k = 0; k < dim()-1; k++)
        if (elem(k) > elem(k+1)) {
          sorted = false;
          break;
        }
    return sorted;
  }
  
  /**
   * Even dim averages the two middle values: sorted [1,2,3,4] gives elem 2 and 0.5*(2+3)=2.5; odd
   * dim picks the middle, e.g. dim 5 gives sorted index 2.
   */
  public double median() {
    final Vec sorted = sorted();
    if (dim() == 1)
      return elem(0);
    else {
      int elem = dim()/2;
      if (elem == 0)
        elem = 1;
      if (dim()%2 == 0)
        return 0.5*(sorted.elem(elem-1) + sorted.elem(elem));
      else
        return sorted.elem(elem);
    }
  }
  
  public double q1() {
    return percentagePoint(25.0);
  }
  
  public double q3() {
    return percentagePoint(75.0);
  }
  
  public double percentagePoint(final double percent) {
    return sorted().fastPercentagePoint(percent);
  }
  
  /**
   * Returns 101 values: the minimum, the 1st to 99th percentiles, then the maximum.
   */
  public List<Double> percentagePoints() {
    final Vec sorted = sorted();
    final List<Double> pcts = new ArrayList<Double>();
    pcts.add(sorted.elem(0));
    for (int pct = 1; pct < 100; pct++)
      pcts.add(sorted.fastPercentagePoint(pct));
    pcts.add(sorted.elem(dim()-1));
    return pcts;
  }
  
  /**
   * Requires the sorted flag, which only sorted() sets, so it must be called on a vector returned
   * by sorted(). The index is round(pct*dim/100)-1, clamped to the valid range: dim 10 and pct 25
   * gives round(2.5)-1 = 2. For pct 50 and even dim it averages two neighbours: dim 10 gives index
   * 4, so the mean of positions 4 and 5.
   */
  public double fastPercentagePoint(final double pct) {
    synchronized(this) {
      if (!isSorted)
        throw new VecException("Not sorted");
    }
    double pctPoint = 0.0;
    final double d = pct*dim();
    int elem = (int) Math.round(d/100.0)-1;
    if (elem < 0)
      elem = 0;
    if (elem >= dim())
      elem = dim()-1;
    if (pct == 50.0)
      if (dim()%2 == 0)
        pctPoint = 0.5*(elem(elem)+elem(elem+1));
      else
        pctPoint = elem(elem);
    else
      pctPoint = elem(elem);
    return pctPoint; 
  }

  /**
   * Both vectors need equal rows and cols, so their directions must match for dim above 1; the
   * difference is element-wise and vertical.
   */
  public Vec minus(final Vec vec) {
    if (this.rows() == vec.rows() && this.cols() == vec.cols()) {
      final double[] md = copy();
      int index = 0;
      for (final double elem: vec.data())
        md[index++] -= elem;
      return new Vec(md);
    } else
      throw new VecException("dims: this:"+rows()+"*"+cols()+" vec:"+vec.rows()+"*"+vec.cols());
  }
  
  public Vec plus(final Vec vec) {
    if (this.rows() == vec.rows() && this.cols() == vec.cols()) {
      final double[] md = copy();
      int index = 0;
      for (final double elem: vec.data())
        md[index++] += elem;
      return new Vec(md);
    } else
      throw new VecException("dims:"+dimensions()+" and "+vec.dimensions());
  }
  
  public Vec plus(final double value) {
    final double[] md = copy();
    for (int k = 0; k < md.length; k++)
      md[k] += value;
    return new Vec(md);
  }
  
  /**
   * Element-wise; a zero divisor element yields infinity or NaN under IEEE rules, whereas the
   * scalar overload rejects zero.
   */
  public Vec dividedBy(final Vec vec) {
    if (this.rows() == vec.rows() && this.cols() == vec.cols()) {
      final double[] md = copy();
      int index = 0;
      for (final double elem: vec.data())
        md[index++] /= elem;
      return new Vec(md);
    } else
      throw new VecException("dims");
  }

  public Vec dividedBy(final double div) {
    PreCondition.checkR(div != 0.0, IllegalArgumentException.class, "null divisor");
    final double[] md = copy();
    for (int k = 0; k < dim(); k++)
      md[k] /= div;
    return new Vec(md);
  }
  
  public Vec exp() {
    final double[] v = copy();
    for (int k = 0; k < v.length; k++)
      v[k] = Math.exp(v[k]);
    return new Vec(v);
  }
  
  public Vec abs() {
    final double[] v = copy();
    for (int k = 0; k < v.length; k++)
      v[k] = Math.abs(v[k]);
    return new Vec(v);
  }
  
  /**
   * Element-wise square via weightedBy, e.g. [3,4] gives [9,16].
   */
  public Vec square() {
    return weightedBy(this);
  }
  
  public double toDouble() {
    if (dim() > 1)
      throw new VecException("not scalar");
    return this.elem(0);
  }
  
  /**
   * Unlike the other arithmetic methods, keeps this vector's direction.
   */
  public Vec prod(final double d) {
    final double[] newdata = copy();
    for (int k = 0; k < newdata.length; k++)
      newdata[k] *= d;
    synchronized(this) {
      return new Vec(newdata, dir);
    }
  }

  /**
   * Dim 1 scales vec as a matrix. A horizontal times a vertical vector gives a 1*1 inner product,
   * e.g. [1,2] and [3,4] give 11; a vertical times a horizontal gives the outer product, e.g.
   * [[3,4],[6,8]]. Any other pairing where cols differs from vec.rows throws VecException.
   */
  public Matrix prod(final Vec vec) {
    if (dim() == 1)
      return new Matrix(vec).prod(data()[0]);
    if (cols() != vec.rows())
      throw new VecException("dimensions: this.cols="+cols()+" vec.rows="+vec.rows());
    final double[][] p = new double[rows()][vec.cols()];
    int r, c, k;
    if (rows() == 1 && vec.cols() == 1) {
      final double[] elements  = data();
      final double[] velements = vec.data();
      double sum = 0.0;
      for (k = 0; k < elements.length; k++)
        sum += elements[k]*velements[k];
      p[0][0] = sum;
    } else {
      final double[] elements  = data();
      final double[] velements = vec.data();
      for (r = 0; r < rows(); r++)
        for (c = 0; c < vec.cols(); c++)
          p[r][c] = elements[r] * velements[c];
    }
    return new Matrix(p);
  }
  
  public double min() {
    return new Statistics(this).min();
  }
  
  public double max() {
    return new Statistics(this).max();
  }
  
  public double[] copy() {
    if (data == null)
      return data().clone();
    else {
      final double[] c = new double[dim()];
      System.arraycopy(data, 0, c, 0, dim());
      return c;
    }
  }
  
  /**
   * Compares each value with its ceiling, so NaN fails the check while infinities pass it.
   */
  public boolean isInteger() {
    boolean integer = true;
    for (int k = 0; k < dim(); k++)
      integer &= Math.ceil(elem(k)) == elem(k);
    return integer;
  }
  
  public List<Double> asList() {
    final List<Double> list = new ArrayList<Double>();
    for (int k = 0; k < dim(); k++)
      list.add(elem(k));
    return list;
  }
  
  /**
   * Both ends are inclusive, e.g. (1,3) gives 3 elements; sub(int,int) behaves the same way.
   */
  public Vec subRange(final int first, final int last) {
    final double[] subdata = new double[last-first+1];
    System.arraycopy(data(), first, subdata, 0, last-first+1);
    final Vec sub = new Vec(subdata);
    sub.setName(name());
    return sub;
  }
  
  /**
   * The BVec is a mask of the same dim; positions marked true are kept in order, and the result
   * has no name copied.
   */
  public Vec sub(final BVec elements) {
    if (dim() != elements.dim())
      throw new IllegalArgumentException("dimensions, this.dim="+this.dim()+" arg.dim="+elements.dim());
    final List<Number> sub = new ArrayList<Number>();
    for (int k = 0; k < elements.dim(); k++)
      if (elements.elem(k))
        sub.add(elem(k));
    return new Vec(sub);
  }
  
  /**
   * Gathers values in list order; repeated indices repeat values.
   */
  public Vec sub(final List<Integer> elements) {
    final double[] values = new double[elements.size()];
    int k = 0;
    for (final Integer obs : elements)
      values[k++] = elem(obs);
    final Vec created = create(values);
    created.setName(name());
    return created;
  }
  
  public Vec sub(final int a, final int b) {
    final double[] values = new double[b-a+1];
    int i = 0;
    for (int k = a; k <= b; k++)
      values[i++] = elem(k);
    final Vec created = create(values);
    created.setName(name());
    return created ;
  }

  @Override
  public Class<? extends Number> type() {
    return Double.class;
  }

  public Vec minus(final double d) {
    return plus(-d);
  }
  
  /**
   * Negative values become NaN.
   */
  public Vec sqrt() {
    final double[] data = copy();
    for (int k = 0; k < data.length; k++)
      data[k] = Math.sqrt(data[k]);
    return new Vec(data);
  }
  
  /**
   * Euclidean norm, e.g. [3,4] gives sqrt(9+16)=5.
   */
  public double length() {
    return Math.sqrt(square().sum());
  }
  
  /**
   * Computes vector times matrix as the transpose of M^T times v^T, so with a horizontal vector
   * the result is horizontal, of length mat.cols().
   */
  public Vec prod(final Matrix mat) {
    if (cols() != mat.rows())
      throw new IllegalArgumentException("Incompatible dimensions");
    return mat.t().prod(t()).col(0).t();
  }
  
  /**
   * Median absolute deviation: [1,2,3,4,100] has median 3, deviations [2,1,0,1,97] and result 1.
   */
  public double mad() {
    final double md = median();
    final Vec absDev = minus(md).abs();
    return absDev.median();
  }
  
  /**
   * i must lie in [0, dim); the value is 1.0 at i and zero elsewhere.
   */
  public static Vec unitVector(final int i, final int dim) {
    if (dim <= 0)
      throw new IllegalArgumentException("dim="+dim);
    final double[] u = new double[dim];
    u[i] = 1.0;
    return new Vec(u);
  }
  
  /**
   * Element-wise reciprocal keeping the name; a zero element becomes infinity.
   */
  public Vec inv() {
    final double[] data = new double[dim()];
    for (int k = 0; k < dim(); k++)
      data[k] = 1.0/elem(k);
    final Vec inv = new Vec(data);
    inv.setName(name());
    return inv;
  }
  
  public Iterator<Number> iterator() {
    return new NumberIterator();
  }
  
  /**
   * Captures dim when created and reads through elemObject, so subclasses that override elemObject
   * or elem feed the iteration.
   */
  private class NumberIterator implements Iterator<Number> {
    private final AtomicInteger next;
    private final int dim;
    
    public NumberIterator() {
      dim = Vec.this.dim();
      next = new AtomicInteger(0);
    }
    
    public final void remove() {
      throw new UnsupportedOperationException();
    }
    
    public final Number next() {
      if (hasNext())
        return Vec.this.elemObject(next.getAndIncrement());
      throw new NoSuchElementException();
    }

    public final boolean hasNext() {
      return next.get() < dim;
    }
  }
  
  public void clear() {
  }

}
