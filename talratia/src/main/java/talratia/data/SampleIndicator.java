package talratia.data;

import talratia.roles.Role;

import java.io.Serializable;

/**
 * The regressor in a sample-specific model that indicates whether an
 * observation in the sample is included in the data. Depends on the
 * data set.
 *
 **/
public class SampleIndicator extends DynamicConstantIVec
                             implements Serializable {

    /**
     * The name is the canonical name for this regressor.
     **/
    public static final String INDICATOR_NAME = "Indicator (1)";
    private final Role<DatasetIF> data;

    public static final long serialVersionUID = 190308L;

    /**
     * Sets up a dynamic regressor of all ones that has the same
     * dimension as the data set.
     *
     * @param model The role holding the data set this indicator uses.
     **/
    public SampleIndicator(Role<DatasetIF> model) {
        // All ones, and the dimension comes from the role's current data set on each dim() call,
        // not from the value passed here.
        super(INDICATOR_NAME, 1);
        data = model;
    }

    @Override
    public String toString() {
        return INDICATOR_NAME;
    }

    @Override
    public int dim() {
        return data.actor().dim();
    }

    @Override
    public String nameString() {
        return INDICATOR_NAME;
    }

    /**
     * The same indicator is another one, depending on the same
     * data role.
     *
     * @param arg The other.
     * @return True if the other equals this.
     */
    @Override
    public boolean equals(Object arg) {
        boolean equals = this == arg;
        if (! equals) {
            if (arg != null && arg.getClass() == getClass()) {
                SampleIndicator other = (SampleIndicator) arg;
                // Two indicators are equal when their roles are equal. A constant hashCode keeps
                // this consistent, whatever the role's own hash.
                equals = other.data.equals(data);
            } else {
                equals = false;
            }
        }
        return equals;
    }
    
    /**
     * Returns 0.
     */
    @Override
    public int hashCode() {
        return 0;
    }

}
