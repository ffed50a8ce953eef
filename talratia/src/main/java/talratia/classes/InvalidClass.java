/*
 * Marks an invalid combination of input values as a class. Its label is always "invalid", and its
 * text shows the given description, which defaults to "?".
 */
package talratia.classes;

import talratia.data.DatasetIF;

import java.util.Map;

/**
ClassDef for an incorrect input data value combination.
<p>
Instances of this class are immutable and comparable.
</p>
**/
public class InvalidClass extends SingleClass {
    private final String description;

    // CONSTRUCTORS AND PREDICATES

    public InvalidClass() {
        this("?");
    }

    public InvalidClass(String varName) {
        description = varName;
    }

    public InvalidClass(Map<String,Number> map) {
        this.description = map.toString();
    }

    // ClassIF

    @Override
    public String toString() {
       StringBuilder s = new StringBuilder();
       s.append("[").append("invalid: " + description).append("]");
       return s.toString();
    }

    @Override
    public String toLabelString() {
        return "invalid";
    }

    @Override
    public boolean equals(Object arg) {
        // Every InvalidClass equals every other regardless of description, and the constant
        // hashCode matches that; forData returns the instance itself.
        boolean equals;
        if (!(equals = this == arg)) {
            if (arg != null && arg.getClass() == getClass()) {
                equals = true;
            } else equals = false;
        }
        return equals;
    }

    @Override
    public int hashCode() {
       return 1;
    }

    @Override
    public ClassDef forData(DatasetIF data) {
        return this;
    }

}
