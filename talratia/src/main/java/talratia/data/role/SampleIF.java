package talratia.data.role;

import talratia.data.DatasetIF;
import talratia.roles.RoleIF;
import talratia.roles.RoleListener;

import java.util.List;

import util.listeners.ListenerContainer;

/**
 * Interface for a sample that is a subset of a population.
 */
public interface SampleIF extends RoleIF<DatasetIF>, Cloneable {
  
    /**
     * Returns the response role of this sample.
     */
    public ResponseIF response();
    
    /**
     * Returns the sampling weights.
     */
    public WeightIF weight();
    
    /**
     * Returns the dataset
     */
    public DatasetIF actor();

    /**
     * Sets the dataset.
     * @param data
     */
    public void setActor(DatasetIF data);
    
    /**
     * The indices refer to records of this sample, so the result can be a subset of a subset.
     */
    public SampleIF subset(List<Integer> subset);
    
    /**
     * As above, but weights are computed against the given population.
     */
    public SampleIF subset(List<Integer> subset, PopulationIF pop);

    @Override
    public ListenerContainer<RoleListener<DatasetIF>> listeners();

    @Override
    public String nameString();
    
    /**
     * Returns a copy of this sample.
     */
    public SampleIF clone() throws CloneNotSupportedException;

}
