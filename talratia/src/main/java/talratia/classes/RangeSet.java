package talratia.classes;

import util.contract.PreCondition;
import util.math.Range;
import util.math.RangeDefinition;

/**
Represents a range of values as a set of numbers included between a
minimum value and a maximum value.
<p>
Instances of this class are immutable and thread safe.
</p>
**/
public class RangeSet extends ValueSet {
    private final RangeDefinition originalRange;
    private final RangeDefinition range;

    /**
    Creates a new range from min to max.
    **/
    public RangeSet(double min,double max) {
        this.range = new Range(min,max);
        // Without a definition, the displayed range is the same as the real one.
        this.originalRange = this.range;
    }

    public RangeSet(RangeDefinition range) {
        this.originalRange = range;
        // The test range is in real scale, while toString shows the range as given.
        this.range = range.inRealScale();
    }

    @Override
    public Double min() {
        return range.min();
    }

    public Double max() {
        return range.max();
    }

    // ValueSet

    @Override
    public boolean equals(Object arg) {
        boolean equals;
        if (!(equals = this == arg)) {
            if (arg != null && arg.getClass() == getClass()){
                RangeSet argv = (RangeSet)arg;
                equals = argv.range.equals(range);
            } else equals = false;
        }
        return equals;
    }

    @Override
    public int hashCode() {
        return range.hashCode();
    }

    @Override
    public String toString() {
        return originalRange.toString();
    }

    // implementation

    @Override
    public boolean contains(ValueSet set) {
        return set.isSubsetOf(this);
    }

    @Override
    public boolean isSubsetOf(RangeSet range) {
        // Only the end points are tested, which is enough because ranges are contiguous. An end
        // point that the other range excludes may still be shared with it when this range excludes
        // it too, e.g. [5,10) lies in [0,10).
        return     (range.containsNumber(min()) || (min().equals(range.min()) && !containsNumber(min())))
                && (range.containsNumber(max()) || (max().equals(range.max()) && !containsNumber(max())));
    }

    @Override
    public boolean isSubsetOf(OneElement set) {
        // Holds only when both ends equal the single value.
        return     set.containsNumber(min())
                && set.containsNumber(max());
    }

    @Override
    public boolean containsNumber(Number number) {
        PreCondition.notNull("range",range);
        PreCondition.notNull("arg",number);
        return containsNumber(number.doubleValue());
    }

    @Override
    public boolean containsNumber(double number) {
        return range.contains(number);
    }

    @Override
    public boolean overlaps(Union union) {
        return union.overlaps(this);
    }

    @Override
	public boolean overlaps(RangeSet set) {
        return range.overlaps(set.range);
    }

    @Override
    public boolean overlaps(OneElement singleton) {
        return containsNumber(singleton.object());
    }

}
