package talratia.classes;

import java.util.Collections;
import java.util.Iterator;

import matrix.StringValue;

/**
Represents a set of a single object/number.
<p>
Instances of this class are immutable and thread safe.
</p>
**/
public class OneElement extends ValueSet {
    private final Number object;
    private final double value; // for speed

    public OneElement(Number obj) {
        this.object = obj;
        // A null object gives NaN, which fails every numeric test in containsNumber(double).
        this.value = object == null ? Double.NaN : object.doubleValue();
    }

    public OneElement(String value) {
        this(new StringValue(value));
    }

    // ValueSet

    @Override
    public boolean contains(ValueSet set) {
        // Double dispatch: the argument's own type decides whether it fits inside this element.
        return set.isSubsetOf(this);
    }

    @Override
    public boolean isSubsetOf(RangeSet set) {
        return set.containsNumber(object);
    }

    @Override
    public boolean isSubsetOf(OneElement s) {
        return equals(s);
    }

    public Number object() {
        return object;
    }

    @Override
    public boolean equals(Object arg) {
        boolean equals;
        if (!(equals = this == arg)) {
            if (arg != null && arg.getClass() == getClass()) {
                final OneElement argv = (OneElement)arg;
                equals = equalNumbers(object,argv.object);
            } else equals = false;
        }
        return equals;
    }

    @Override
    public int hashCode() {
        // Throws a NullPointerException for a null object.
        return object.hashCode();
    }

    public Iterator<OneElement> iterator() {
        return Collections.singleton(this).iterator();
    }

    @Override
    public String toString() {
        return object.toString();
    }

    @Override
    public Number min() {
        return object;
    }

    /*
    Note:
    comparing with .equals() does not work when the number to test is generated
    e.g. from transformed data:
        new Float(1.005).equals(0.88*1.145) // => false
    so for a comparison we will use delta values here depending on the data class
    */
    @Override
    public boolean containsNumber(Number number) {
        return equalNumbers(object,number);
    }

    @Override
    public boolean containsNumber(double number) {
        // Tolerance is one ulp of the stored value in its data class, e.g. values around 1.0 allow
        // a gap of about 1.2e-7 for a Float and about 2.2e-16 for a Double.
        final double delta = (object instanceof Float) ? Math.ulp(object.floatValue()) : Math.ulp(value);
        return Math.abs(value - number) <= delta;
    }

    @Override
    public boolean overlaps(Union union) {
        return isSubsetOf(union);
    }

    @Override
    public boolean overlaps(RangeSet set) {
        return isSubsetOf(set);
    }

    @Override
    public boolean overlaps(OneElement singleton) {
        return equals(singleton);
    }

}
