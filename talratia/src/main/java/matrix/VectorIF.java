/*
 * Contract for named numeric vectors: a dim, iteration over Number values, a mutable name with
 * listeners, an element type and conversion to a dense Vec.
 */
package matrix;

import java.io.Serializable;
import java.util.Iterator;

import util.collections.IdKey;
import util.collections.Keyed;
import util.name.MutableName;
import util.name.MutablyNamed;
import util.name.NameListener;

public interface VectorIF extends Iterable<Number>, MutablyNamed, NumberSource, Keyed<IdKey>, Serializable {
  public int dim();
  public Iterator<Number> iterator();
  public String nameString();
  public MutableName name();
  public void setName(String name);
  public void addNameListener(NameListener listener);
  public void removeNameListener(NameListener listener);
  public Class<? extends Number> type();
  /**
   * Vec returns itself here, so callers wanting a separate copy must copy it.
   */
  public Vec toVec();
}
