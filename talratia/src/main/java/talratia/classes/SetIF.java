/*
 * Operations every value set offers: membership tests for numbers and sets, subset and overlap
 * tests for each set kind, ordering and the minimum value.
 */
package talratia.classes;

/**
Interface for class definitions as sets.

**/
public interface SetIF {
    boolean contains(ValueSet value);
    boolean containsNumber(Number number);
    boolean containsNumber(double number);
    int compareTo(ValueSet arg);
    boolean isSubsetOf(Union union);
    boolean isSubsetOf(RangeSet range);
    boolean isSubsetOf(OneElement single);
    boolean overlaps(Union union);
    boolean overlaps(RangeSet range);
    boolean overlaps(OneElement single);
    Number min();
}
