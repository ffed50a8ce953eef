/*
 * Holds clones of the sample and population roles a model was fitted on, made at construction. The
 * response and weights are read through the cloned sample. equals and hashCode compare response,
 * weights and the sample dataset only, leaving the population out, and code renders the context as
 * HTML.
 */
package talratia.models;

import talratia.data.role.PopulationIF;
import talratia.data.role.ResponseIF;
import talratia.data.role.SampleIF;
import talratia.data.role.WeightIF;

import java.io.Serializable;

import matrix.Vec;

import util.contract.PostCondition;
import util.exceptions.InternalException;
import util.html.HtmlCode;

public class ModelContext implements Serializable {

    private final SampleIF sample;
    private final PopulationIF population;

    /**
     * Clones both roles; a role that refuses cloning is turned into an InternalException.
     */
    public ModelContext(PopulationIF population, SampleIF sample) {
        try {
            this.population = population.clone();
            this.sample = sample.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalException("Cloning fails");
        }
        PostCondition.notNull("contents", sample, population);
    }

    public ResponseIF y() {
        return sample.response();
    }

    public SampleIF sample() {
        return sample;
    }

    public PopulationIF population() {
        return population;
    }

    public WeightIF weights() {
        return sample.weight();
    }

    public Vec weightVec() {
        return weights().asVec();
    }

    /**
     * Two contexts are equal when the other object has exactly this class and the same response,
     * weights and sample dataset. The population is not compared, so contexts that differ only in
     * population are equal.
     */
    public boolean equals(Object arg) {
        boolean result;
        if (this==arg)
            result = true;
        else if (arg==null || arg.getClass()!=getClass())
            result = false;
        else {
            result = true;
            ModelContext argv = (ModelContext) arg;
            result &= argv.y().equals(y());
            result &= argv.weights().equals(weights());
            result &= sample.actor().equals(argv.sample.actor());
        }
        return result;
    }

    /**
     * Sums the hashes of the response, weights and sample dataset compared by equals.
     */
    public int hashCode() {
        return y().hashCode()+weights().hashCode()+sample.actor().hashCode();
    }

    /**
     * Lists the sample and the response, each followed by a break. Weights are added only when
     * non-empty, and the population only when it has real data. The text ends with a full stop.
     * Example: an unweighted model with no real population gives "Sample: s", break, "Response:
     * y", break, ".".
     */
    public HtmlCode code() {
        final HtmlCode result = new HtmlCode();
        result.text("Sample: ");
        result.text(sample.actor().nameString());
        result.br();
        result.text("Response: ");
        result.text(y().actor().nameString());
        result.br();
        if (!weights().isEmpty()) {
            result.text("Weights: ");
            result.text(weights().actor().nameString());
            result.br();
        }
        if (population.actor().hasRealData()) {
            result.text("Population: ");
            result.text(population.actor().nameString());
            result.br();
        }
        result.text(".");
        return result;
    }

    /**
     * Fixed so that serialized contexts stay readable while the fields remain unchanged.
     */
    public static final long serialVersionUID = 190308L;

}
