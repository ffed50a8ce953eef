/*
 * Value set for the empty set: it contains no number, is a subset of nothing, overlaps nothing and
 * reports NaN as its minimum.
 */
package talratia.classes;

/**
Value set for the empty set.
<p>
Instances of this class are immutable and thread safe.
</p>
**/
public class NullSet extends ValueSet{

    /**
     * All NullSet instances are equal to each other, which the constant hash of 0 matches.
     */
    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass().equals(getClass());
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public Number min() {
        return Double.NaN;
    }

    @Override
    public boolean contains(ValueSet set) {
        return false;
    }

    @Override
    public boolean containsNumber(Number number) {
        return false;
    }

    @Override
    public boolean containsNumber(double number) {
        return false;
    }

    @Override
    public boolean isSubsetOf(RangeSet set) {
        return false;
    }

    @Override
    public boolean isSubsetOf(OneElement singleton) {
        return false;
    }

    @Override
    public boolean overlaps(RangeSet set) {
        return false;
    }

    @Override
    public boolean overlaps(OneElement singleton) {
        return false;
    }

}
