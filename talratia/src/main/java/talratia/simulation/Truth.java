package talratia.simulation;

import talratia.domain.DomainIF;

/**
 * True domain value, taken at each realization of SuperPopulation.
 */
public class Truth extends Estimate {

    /**
     * Named "truth" with an empty second field and the domain's classification.
     */
    public Truth(DomainIF domain) {
        super ("truth", "", domain.classDef(), null);
    }

    public Truth(String name) {
        super(name);
    }

}
