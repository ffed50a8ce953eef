/*
 * Presents one DomainVec as a table column whose rows are the given domains in list order, each
 * cell holding the vector's value for that row's domain.
 */
package talratia.estimation;

import components.tables.ListTableColumn;

import talratia.Main;
import talratia.domain.DomainIF;
import talratia.domain.DomainVec;

import java.util.Comparator;
import java.util.List;

import util.comparators.DefaultComparator;
import util.html.HtmlCode;

/**
 * Makes a DomainVec available as a table column.
 */
public class DomainTableColumn<T> extends ListTableColumn<DomainIF,T> {
  private final DomainVec<T> vec;

  private static final int COLUMN_HEADER_WIDTH = 15;

  @SuppressWarnings("unchecked")
  public DomainTableColumn(List<DomainIF> domains, DomainVec<T> vec) {
        super(name(vec.name()), domains, false, null);
        this.vec = vec;
  }

  /**
 * Name with possible line breaks.
 */
private static String name(HtmlCode name) {
  // Breaks the header HTML at COLUMN_HEADER_WIDTH, measured against the main frame.
  return name.linebreak(COLUMN_HEADER_WIDTH, Main.frame()).toString();
}

  @Override
  protected T value(DomainIF elem) {
    return vec.get(elem);
  }

  @Override
  public Comparator<? super T> getComparator() {
    // The comparator type is taken from the runtime class of the first row's value, so sorting
    // treats all cells as that class.
    return new DefaultComparator(get(0).getClass());
  }
}
