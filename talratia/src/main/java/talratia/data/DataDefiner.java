package talratia.data;

import talratia.data.role.Population;
import talratia.data.role.Sample;

import java.io.Serializable;

/**
 * The interface providing objects that define the population and the sample.
 */
public interface DataDefiner extends Serializable {

    /**
     * Returns the population.
     * @return the population object.
     */
    public Population population();

    /**
     * Returns the sample.
     * @return the sample.
     */
    public Sample sample();
}
