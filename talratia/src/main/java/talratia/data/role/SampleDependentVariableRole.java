package talratia.data.role;

import talratia.data.CompositeVariable;
import talratia.data.DatasetIF;
import talratia.data.SampleIndicator;
import talratia.data.VariablesInData;
import talratia.exception.ErrorLogger;
import talratia.roles.Role;
import talratia.roles.RoleIF;
import talratia.roles.RoleListener;
import talratia.roles.RoleWithComboBox;

import java.awt.Color;
import java.io.Serializable;

import matrix.BaseVec;
import matrix.Missing;
import matrix.StringValue;
import matrix.Vec;

import util.collections.IdKey;
import util.concurrent.GuardedBy;
import util.contract.ClassInvariant;
import util.contract.N0;
import util.contract.PreCondition;

/**
 * Variable role that depends on sample (Dataset role). Examples include
 * response, weight, covariate and domain. Dataset role associated with 
 * sample cannot be null so that Sample role can be replaced with same role
 * for subset.
 */
public abstract class SampleDependentVariableRole 
        extends RoleWithComboBox<BaseVec> implements Serializable, Cloneable {
    
    @N0 private final SampleIF sample;
    @GuardedBy("this") private Vec vec;
    @N0 @GuardedBy("this") private BaseVec nullActor;
    private static final int ROWS = 20;
    @GuardedBy("this") private BaseVec memoized;
    /**
     * Initiates role for sample without specified actor.
     * @param sample  data needed to select actor
     */
    public SampleDependentVariableRole(SampleIF sample) {
        this(sample, new SampleIndicator((Role) sample));
    }
  
    /**
     * Initiates role with specified null actor.
     * @param sample  data needed to select actor
     * @param nullActor variable that acts as null element for sample-dependent
     * roles.
     */
    public SampleDependentVariableRole(SampleIF sample, 
                                       BaseVec nullActor) {
        super(new VariablesInData(ROWS, sample).list(), BaseVec.class);
        this.sample = sample;
        this.nullActor = nullActor;
        addOption(nullActor);
        // The updater goes in at index 0 so that vec is refreshed before any other listener of
        // this role reacts to a new actor.
        listeners().add(0, new VecUpdater());
        updateVec();
        // The null actor must already be an option, added above, before it can be selected here.
        setActor(nullActor); // calls updateVec() as well.
        // From here on, replacing the dataset re-selects the actor by name or empties the role.
        sample.listeners().add(new SampleListener());
    }

    /**
     * Initiates role without GUI, with the variable of the given name
     * as actor.
     */
    public SampleDependentVariableRole(SampleIF sample, String actor) {
        super(sample.actor().variable(actor), BaseVec.class, Role.Style.WITHOUT_GUI);
        PreCondition.notNull("arg", sample, actor);
        this.sample = sample;
        this.nullActor = new SampleIndicator((Role) sample);
        listeners().add(0, new VecUpdater());
        updateVec();
    }
    
    public void setActor(String name) {
        setActor(name, true);
    }

    public void setActor(String name, boolean notify) {
        super.setActor(sample.actor().variable(name), notify);
    }
   
    /**
     * Sets actor, which must belong to dataset. Exception
     * is thrown, if actor does not belong to data.
     */
    @Override
    public final void setActor(BaseVec actor) {
        setActor(actor, true);
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public final void setActor(BaseVec actor, boolean notify) {
        synchronized(this) {
            // The null actor and null are always allowed; any other actor must belong to the
            // sample's dataset once it holds real data.
            if (actor != nullActor && actor != null)
                if (sample.actor().hasRealData())
                    if(!sample.actor().contains(actor))
                        throw new IllegalArgumentException
                            ("Sample " +  sample.actor().nameString() +
                             " does not contain " + actor.nameString());
        }
        // Called outside the lock so that listeners, including VecUpdater, run without this role
        // held.
        super.setActor(actor, notify);
    }
    
    public synchronized void setNullActor(BaseVec nullActor) {
        this.nullActor = nullActor;
    }
    /**
     * Sets actor variable with the name of the given vector.
     */
    public final void setActor(Vec vec) {
        setActor(vec.nameString());
    }

    /**
     * By calling this method, vec matches actor. If actor is null, 
     * then vec is null. 
     */
    protected final  synchronized void updateVec() {
        if (actor() == null) {
            vec = null;
            memoized = null;
        } else if (actor() != memoized) {
            vec = actor().toVec();
            memoized = actor();
        }
    }
   
    /**
     * Returns the variable of the current sample having the same name
     * as the selected actor of this role.
     */
    @Override
    public final BaseVec actor() {
        synchronized(this) {
            if (super.actor() == null)
                return null; // null actor for sample-dependent role
            else if (super.actor() == nullActor)
                return nullActor;
            else {
                // The stored actor is looked up by name in the current dataset, so after the
                // sample's data is replaced the role returns the variable of the new data with
                // that name.
                String name = super.actor().nameString();
                return sample.actor().variable(name);
            }
        }
    }

    /**
    * Updates vec when the actor of this role is replaced.
    */
   private class VecUpdater implements RoleListener<BaseVec> {

       @Override
       public void newActor(RoleIF<BaseVec> role) {
           if (role == SampleDependentVariableRole.this)
               updateVec();
       }
   }
   
   public Color color() {
      return Color.blue;
   }
   
   public SampleIF sample() {
       return sample;
   }
   
    /**
     * Returns role in the form of vector. Method may be slow, if 
     * calculation of elements is time-consuming. Therefore, avoid 
     * calling this method when writing time-critical code.
     * Use method actor().elem(k) instead.
     */
    public synchronized Vec asVec() {
        updateVec();
        return vec;
    }
   
   @ClassInvariant
   private boolean actorDimensionAppearsValid() {
       boolean valid = true; 
       if (actor() != null) {
           // The actor must have one element per record of the sample's dataset.
           valid = actor().dim() == sample().actor().dim();
           if (!valid)
               ErrorLogger.log("Invalid dimensions " + 
                             actor() + " " + 
                             actor().getClass() + 
                     " actor.dim=" + actor().dim() + 
                             " data dim=" + sample().actor().dim());
           synchronized (this) {
            // Assumes updateVec() has run since the actor was last set; vec is null only when the
            // actor is null.
            valid &=  vec.dim() == actor().dim();
            if (!valid)
            ErrorLogger.log("Invalid dimensions actor.dim=" + actor().dim() + 
                             " vec dim=" + vec.dim());
           }
       }
       return valid;
   }
   
   @ClassInvariant
   private boolean actorInCurrentSample() {
       boolean valid = true;
       if (!isEmpty() && actor() != null)
           valid = sample.actor().contains(actor());
       return valid;
   }

    public IdKey key() {
        // Throws NullPointerException when the role has no actor.
        return actor().key();
    }
    @Override
    public final synchronized BaseVec nullActor() {
        return nullActor;
    }
    /**
     * Creates a full copy of this role. New role has
     * equal name and has reference to physically identical data.
     */
    @Override
    public SampleDependentVariableRole clone() 
            throws CloneNotSupportedException {
        return (SampleDependentVariableRole) super.clone();
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public boolean accept(BaseVec var) {
        boolean accept = false;
        if (var != null) 
            accept =  var.type() != StringValue.class && 
                      var.type() != Missing.class &&
                      !(var instanceof CompositeVariable)
                     ;
        return accept;
    }

    
    /**
     * When a new sample is selected, the actor is set to the variable
     * of the sample having the same name as this role; otherwise the
     * role is emptied.
     */
    @SuppressWarnings("unchecked")
    private class SampleListener implements RoleListener<DatasetIF> {
        @Override
        public void newActor(RoleIF<DatasetIF> role) {
            DatasetIF data = role.actor();
            String name = nameString();
            // Matching is by this role's own name, not the actor's name.
            if (data.contains(name))
                setActor(nameString());
            else
                setEmpty();
        }   
    }
    

}
