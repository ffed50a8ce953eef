/*
 * Presents any Number-valued BaseVec as a vertical Vec by forwarding element reads to it; no
 * values are stored, so copies are rebuilt through elem.
 */
package matrix;

public class WrappingVec extends Vec {
  private final BaseVec<Number> source;
  
  public WrappingVec(final BaseVec<Number> source) {
    super(source.dim());
    this.source = source;
  }
  
  @Override protected double[] data() {
    return super.data();
  }
  
  @Override public double elem(final int k) {
    return source.elem(k);
  }

  @Override public Double elemObject(final int k) {
    return source.elemObject(k).doubleValue();
  }
  
  public boolean equals(final Object arg) {
    return super.equals(arg);
  }

  public int hashCode() {
    return 0;
  }
}
