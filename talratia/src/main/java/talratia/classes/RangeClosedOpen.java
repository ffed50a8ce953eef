package talratia.classes;

import util.contract.PreCondition;
import util.math.Range;

/**
Represents a closed range not including the maximum value.
<p>
Instances of this class are immutable and thread safe.
</p>
**/
public class RangeClosedOpen extends RangeSet {

    /**
    Creates a new closed but open at maximum (exclusive) range.

    @param min minimum value
    @param max maximum value
    **/
    public RangeClosedOpen(double min,double max) {
        // Min is inclusive and max exclusive; min must be below max, so a single-point range is
        // refused.
        super(new Range(min,max,true,false));
        PreCondition.checkR(min < max,"empty");
    }

    /**
    Creates a new range starting at min (inclusive) and going to
    positive infinity.
    **/
    public RangeClosedOpen(double min) {
        this(min,Double.POSITIVE_INFINITY);
    }

    @Override
    public boolean isSubsetOf(OneElement set) {
        // A range of positive length can never fit inside a single element.
        return false;
    }

}
