/*
 * A named variance estimate for one domain classification, built on Estimate with only the name
 * and class definition given.
 */
package talratia.simulation;

import talratia.classes.ClassDef;

import java.io.Serializable;

/**
 * Variance estimate for a domain classification.
 *
 */
public class VarianceEstimate extends Estimate implements Serializable {

    public VarianceEstimate(String name, ClassDef domain) {
        super (name, domain, null, null);
    }


}
