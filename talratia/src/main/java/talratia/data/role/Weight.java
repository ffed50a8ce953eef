package talratia.data.role;

import talratia.Main;
import talratia.estimation.MethodPage;
import talratia.roles.RoleIF;
import talratia.roles.RoleListener;

import java.io.Serializable;
import java.util.List;

import matrix.BVec;
import matrix.BaseVec;
import matrix.Statistics;
import matrix.Vec;

import util.concurrent.GuardedBy;
import util.contract.Invariance;
import util.contract.N0;

/**
 * Sampling weights measured in the same units as the units in the population.
 * The user can select the variable that serves as a weight, by 
 * a combo box in the GUI.
 **/


public class Weight 
    extends SampleDependentVariableRole
    implements WeightIF, Serializable, Cloneable {
    /**
     * @N0 Weights assumed if the user has not specified weights explicitly.
     * These correspond to simple random sampling without replacement.
     */
    @N0 @GuardedBy("this") protected BaseVec srswor;
    private Invariance invariance;
    public static final long serialVersionUID = 190308L;
    /**
     * Initiates weight without specified actor.
     */
    protected Weight(SampleIF sample) {
        super(sample);
    }
    
    private Weight(SampleIF sample, BaseVec srswor) {
        super(sample, srswor);
        this.srswor = srswor;
    }
    
    /**
     * Initiates weights that are based on population size and
     * assume simple random sampling without replacement. Such
     * weights will be used if the user does not select any variable
     * as a weight.
     * @param sample  data-based role
     * @param population population to provide definition for weights.
     */
    public Weight(SampleIF sample, PopulationIF population) {
        // The calculated SRSWOR weights serve as the null actor and also as the initial actor.
        this(sample, new CalculatedWeights(sample, 
                                           population));
        invariance = new Invariance(Weight.class, this);
    }
    
    /**
     * Initiates weight that is based on population size and
     * contains one active variable, which is associated with the name
     * specified by the user. The variable with specified name is not
     * checked and, therefore, should satisfy the conditions valid
     * for an ACCEPTABLE weight.
     */
    public Weight(SampleIF sample, String name) {
        this(sample, new CalculatedWeights(sample, CurrentData.population()));
        // The name is not checked here, so the variable may bypass accept().
        setActor(name);
        invariance = new Invariance(Weight.class, this);
    }
    
    public String description() {
        return "<b> Sampling weights </b>, inverses of sampling " +
                "probabilities, used in WLS and in " +
                "HT and GREG. ";
    }
    
    /**
     * Returns true, if the weight are assumed which are 
     * used if the user has not specified the weights
     * (so called simple random sampling weights without replacement (SRSWOR)). 
     */
    public boolean isSrsWor() {
        // The result is true only while the calculated default weights are selected.
        return actor() instanceof CalculatedWeights;
    }
    
    /**
     * Returns true if the variable is accepted by the superclass and is
     * either an acceptable weight or has only positive values.
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean accept(BaseVec var) {
        return super.accept(var) &&
               (var instanceof AcceptableWeight
                || new Statistics(var).min() > 0);
    }
    
    @Override
    public String requirements() {
        String required;
        if (sample().actor().hasRealData()) 
            required = "numerical, positive variable in " + sample().actor().nameString();
        else
            required = "Define sample first";
        return required;
    }

    @Override
    public Vec asVec() {
        Vec vec;
        if (isSrsWor()) 
            synchronized(this) {
                ((CalculatedWeights) actor()).update();
                vec = actor().toVec();
            }
        else 
            vec = super.asVec();
        // The returned vector is named after the actor.
        vec.setName(actor().nameString());
        return vec;
    }
      
    @Override
    public String tooltip() {
        return "Sampling weights";
    }
    
    @Override
    public String nameString() {
        return "Design Weights";
    }
    @Override
    public char mnemonic() {
        return 'W';
    }

    @Override
    public WeightIF subset(SampleIF sample) {
        return new SubWeight(this, sample);
    }
    @Override
    public WeightIF subset(SampleIF sample, PopulationIF pop) {
        return new SubWeight(this, sample, pop);
    }
   
    /**
     * Generates exact replica of weight. The new object
     * refers to the same physical weight as the original.
     * @return
     */
    @Override
    public Weight clone() throws CloneNotSupportedException {
        return (Weight) super.clone();
    }
    

    /**
     * Weight for a subset of the sample. Follows the actor of the
     * base weight.
     */
    private static class SubWeight extends Weight implements Cloneable {
        private final Weight base;
        public SubWeight(Weight base, SampleIF sample) {
            this(base, sample, CurrentData.population());
        }
        public SubWeight(Weight base, 
                         SampleIF sample, 
                         PopulationIF pop) {
            super(sample);
            // Every subset gets its own calculated weights, which act as its null actor.
            srswor = new CalculatedWeights(sample, pop);
            setNullActor(srswor);
            if (base.isEmpty())
                setActor(srswor);
            else 
                setActor(base.actor().nameString());
            this.base = base;
            base.listeners().add(new BaseListener());
        }
        
        @Override
        public SubWeight clone() throws CloneNotSupportedException {
            return (SubWeight) super.clone();
        }
            
            
        
        
        private class BaseListener implements RoleListener<BaseVec> {
            @Override
            public void newActor(RoleIF<BaseVec> role) {
                // The subset role follows the base role: when the base reverts to default weights,
                // the subset is emptied; otherwise the subset selects the variable with the same
                // name.
                if (role == base) {
                    if (base.isSrsWor()) {
                        setEmpty(true);
                    }
                    else
                        setActor(base.actor().nameString());
                }
             
            }
           
        }
        
    }
    
    private static class DynamicWeight extends Vec {
        private final CalculatedWeights calculated;
        private final Vec subset;
        public DynamicWeight(Weight base, 
                             SampleIF sample, 
                             List<Integer> obs,
                             PopulationIF pop) {
            super(obs.size());
            calculated = new CalculatedWeights(sample, pop);
            synchronized(base) {
                // The base's default weights are read under the base's lock and restricted to the
                // given records.
                subset = base.srswor.toVec().sub(obs);
            }
            setName(base.actor().nameString());
        }
        private static boolean planned() {
            if (Main.book() != null)
                if (Main.book().page(MethodPage.class) != null)
                    if (Main.book().page(MethodPage.class).domainVariable()
                                                             != null) {
                        return false;
                    }
            // Both paths return false, so elem() always reads the subset weights.
            return false;
        }

        /**
         * Returns the calculated weight when a method is planned,
         * otherwise the weight of the subset.
         * @param k
         * @return
         */
        @Override
        public double elem(int k) {
            return planned() ? calculated.elem(k) : subset.elem(k);
        }
        
       
        @Override
        public BVec missing() {
            // No element of this vector is ever reported as missing.
            return BVec.falsity(dim());
        }
        @Override
        public boolean equals(Object arg) {
            return super.equals(arg);
        }
        @Override
        public int hashCode() {
            // A constant hash is consistent with equals, though all instances land in the same
            // hash bucket.
            return 0;
        }
        
    }
}
