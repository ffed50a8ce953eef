/*
 * An integer vector holding one constant value, named when it is built, whose length comes from
 * each subclass's dim(). Any two instances of the same class are equal.
 */
package talratia.data;

import matrix.ConstantIVec;

public abstract class DynamicConstantIVec extends ConstantIVec {

    public DynamicConstantIVec(final String name, final int value) {
        super(0, value);
        setName(name);
    }

    @Override
    public abstract int dim();

    public boolean delete(final DatasetIF data) {
        return false;
    }

    @Override
    public boolean equals(Object arg) {
        boolean equals = this == arg;

        // The class match is exact, so instances of different subclasses are never equal.
        if (!equals) equals = arg != null && arg.getClass() == getClass();
        return  equals;
    }

    @Override
    public int hashCode() {
        return 0;
    }

}
