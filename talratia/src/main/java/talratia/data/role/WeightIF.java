/*
 * Groups the methods a sample's weight role offers: reading it as a vector, choosing or clearing
 * its actor variable, listening for changes and deriving subsets.
 */
package talratia.data.role;

import talratia.roles.RoleListener;
import talratia.session.SessionStateful;

import matrix.BaseVec;
import matrix.Vec;

import util.listeners.ListenerContainer;

/**
 * Interface with conventional methods for sample-dependent roles.
 */
public interface WeightIF extends Cloneable, SessionStateful {
  
    public Vec asVec();
    
    public String nameString();
    
    public SampleIF sample();
    
    public boolean isEmpty();
    
    public void setActor(String name);
    
    public void setActor(Vec vec);
    
    public void setEmpty();

    public BaseVec actor();

    public ListenerContainer<RoleListener<BaseVec>> listeners();
    
    public WeightIF subset(SampleIF sample);
    
    /**
     * The population argument is used for subset weights in place of a default population.
     */
    public WeightIF subset(SampleIF sample, PopulationIF pop);
    
    public WeightIF clone() throws CloneNotSupportedException;
    
   
}
