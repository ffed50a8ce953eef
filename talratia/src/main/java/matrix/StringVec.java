/*
 * Holds text entries as a vector: each element is a StringValue, either converted from every
 * Number of a NumberSource or built from a list of strings. Size and element access go through
 * that element list, and the vector reports itself as non-numerical.
 */
package matrix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import util.collections.IterableCollection;
import util.lists.Derived;
import util.lists.DerivedList;

public class StringVec extends BaseVec<StringValue> {
  private final List<StringValue> elements;
  
  public StringVec(final NumberSource source) {
    super(source);
    // Wraps the source's iterator so it can be treated as a collection; DerivedList then maps each
    // Number to a StringValue through its toString text.
    final Collection<Number> numbers = new IterableCollection<Number>(source.iterator());
    this.elements = new DerivedList<Number, StringValue>(numbers, StringValue.class)
      .by(new Derived<Number, StringValue>() {
        @Override
        public StringValue derive(final Number number) {
          return new StringValue(number.toString());
        }
      });
  }

  public StringVec(final List<String> strings) {
    // This constructor gives the base class no source, so only the element list carries the
    // content.
    elements = new ArrayList<StringValue>();
    for (final String elem: strings)
      elements.add(new StringValue(elem));
  }

  @Override
  public int dim() {
    return elements.size();
    
  }

  /**
   * Text entries have no numeric value, so every index yields NaN; callers read the content
   * through elemObject instead.
   */
  @Override
  public double elem(final int k) {
    return Double.NaN;
  }

  @Override
  public StringValue elemObject(final int k) {
    return elements.get(k);
  }

  @Override
  public Class<? extends Number> type() {
    return StringValue.class;
  }

  @Override
  public boolean isNumerical() {
    return false;
  }
  
  public void clear() {
  }
}
