/*
 * Immutable serializable holder of one boolean flag, with value-based equality and hashing, so two
 * instances with the same flag are equal; ProxySearchCriteria uses it as the value of its
 * weight-use criterion.
 */
package talratia.models;

import java.io.Serializable;

public class UsesWeights implements Serializable {
    private final boolean uses;
    public static final long serialVersionUID = 190308L;

    public UsesWeights(boolean val) {
        uses = val;
    }

    public Boolean uses() {
        return uses;
    }

    @Override
    public boolean equals(Object arg) {
        boolean equals = this == arg;
        if (!equals) {
            // Comparing getClass means an instance of a subclass never equals a UsesWeights, even
            // with the same flag.
            if (arg != null && arg.getClass() == getClass()) {
                final UsesWeights argv = (UsesWeights) arg;
                equals = argv.uses().equals(uses());
            } else {
                equals = false;
            }
        }
        return equals;
    }

    @Override
    public int hashCode() {
        return uses ? 1 : 0;
    }

    public String toString() {
        return uses ? "Uses weights" : "Does not use weights";
    }
}
