/*
 * Represents a sample restricted to a list of row indices of a base Sample, with weight and
 * response roles derived from the base sample's roles. Passing a sub-population lets the weight
 * base its default weights on that population. Further subsets are mapped to base indices and
 * built directly on the base sample.
 */
package talratia.data.role;

import talratia.data.DatasetIF;
import talratia.data.NullData;
import talratia.roles.SubRole;

import java.util.ArrayList;
import java.util.List;

import util.concurrent.GuardedBy;

/**
 * Sample inside sample.
 */
public class SubSample
        extends SubRole<DatasetIF>
        implements SampleIF, Cloneable {
    @GuardedBy("this") private WeightIF weight;
    @GuardedBy("this") private ResponseIF response;
    public SubSample(Sample base, List<Integer> subset) {
        super(base, DatasetIF.class, subset);
        // The base roles build their subsets against this sample while it is still being
        // constructed, so its weight and response fields are null during these calls.
        weight = base.weight().subset(this);
        response = base.response().subset(this);
    }
    
    public SubSample(Sample base, List<Integer> subset, 
            PopulationIF subPopulation) {
        super(base, DatasetIF.class, subset);
        // The weight subset uses the given sub-population rather than the one the one-argument
        // form chooses.
        weight = base.weight().subset(this, subPopulation);
        response = base.response().subset(this);
    }
    @Override
    public synchronized ResponseIF response() {
        return response;
    }
    @Override
    public synchronized WeightIF weight() {
        return weight;
    }
    @Override
    public DatasetIF sub(DatasetIF actor, List<Integer> subset) {
        return actor.subset(subset);
    }
    @Override
    public boolean accept(DatasetIF actor) {
        // A dataset fits only if it has exactly one row per selected index.
        return actor.dim() == subset().size();
    }
    @Override
    public String requirements() {
        return super.requirements() + "Record dimension should be same as in subset list";
    }
    @Override
    public DatasetIF nullActor() {
        return new NullData();
    }
    /**
     * Returns further subset of the sample by
     * mapping to appropriate feedback observations.
     * @param subset
     */
    @Override
    @SuppressWarnings("unchecked")
    public SampleIF subset(List<Integer> subset) {
        // Indices are relative to this subset: base rows [2, 5, 8] with the argument [1] give [5].
        List<Integer> newSubset = new ArrayList<>();
        for (Integer index: subset)
            newSubset.add(this.subset().get(index));
        return new SubSample((Sample) base(), newSubset);
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public SampleIF subset(List<Integer> subset, PopulationIF subPopulation) {
        List<Integer> newSubset = new ArrayList<>();
        for (Integer index: subset)
            newSubset.add(this.subset().get(index));
        // The sub-population is passed through to the new sample's weight.
        return new SubSample((Sample) base(), newSubset, subPopulation);
    }
    @Override
    public SubSample clone() throws CloneNotSupportedException {
        SubSample retValue = (SubSample) super.clone(); 
        synchronized (this) {
        synchronized (retValue) {
        // The copy gets cloned weight and response roles in place of the references that
        // super.clone shares with this sample.
        retValue.weight = weight.clone();
        retValue.response = response.clone();
        }
        }
        return retValue;
    }
}
