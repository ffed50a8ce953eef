/*
 * Singleton role that chooses which variable defines the strata of the sampling design. It starts
 * on a "No strata" placeholder and accepts only numerical, non-composite variables, which must
 * also exist in the population when that has real data. Choosing a variable stores the
 * population's variable of the same name, so users of the actor see population values. Any new
 * population dataset resets the choice to the placeholder.
 */
package talratia.design;

import talratia.data.CompositeVariable;
import talratia.data.DatasetIF;
import talratia.data.DynamicConstantIVec;
import talratia.data.role.CurrentData;
import talratia.data.role.PopulationIF;
import talratia.roles.RoleIF;
import talratia.roles.RoleListener;
import talratia.roles.RoleWithComboBox;

import java.awt.Color;
import java.io.Serializable;

import matrix.BaseVec;
import matrix.Vec;

import util.collections.IdKey;
import util.lists.AliasedList;
import util.patterns.Singleton;

/**
 * The variable for strata must be numerical and not composite. If the
 * population has real data, the variable must also be in the population
 * dataset.
 */
public class StratumVariable extends RoleWithComboBox<BaseVec> implements Serializable{
    private final PopulationIF population;
    /**
     * create() must run before get() returns the instance.
     */
    private static final Singleton<StratumVariable> singleton = new Singleton<>(StratumVariable.class);
    private final BaseVec nullActor;
    public static final long serialVersionUID = 190308L;


    /**
     * Creates the only instance of StratumVariable
     * @param population
     * @param list
     * @see Singleton#create(java.lang.Object...) 
     */
    private StratumVariable(PopulationIF population,
            AliasedList<BaseVec> list){
        super(list, BaseVec.class);
        this.population = population;
        nullActor = new Default();
        addOption(nullActor);
        // Selecting the placeholder at once gives the role an actor before any user choice.
        setActor(nullActor);
        population.listeners().add(new PopulationListener());
    }

    public static StratumVariable create(PopulationIF population,
            AliasedList<BaseVec> list) {
        return singleton.create(population, list);
    }

    public static StratumVariable get() { return singleton.get(); }

    public Color color() { return Color.blue; }
    
    public String description() {
        return "<b> Strata </b> of sampling design.";
    }
    
    @Override
    public boolean accept(BaseVec var){
        boolean accept = false;
        if(var != null){
            // The placeholder is always accepted.
            if(Default.class.isInstance(var))
                accept = true;
            else {
                accept = var.isNumerical() && ! (var instanceof CompositeVariable);
                // Without real population data, any numerical, non-composite variable passes.
                if(population.actor().hasRealData())
                    accept &= population.actor().contains(var.nameString());
            }
        }
        return accept;
    }
    
    @Override
    protected void update(BaseVec var){
        if(Default.class.isInstance(var))
            super.update(var);
        else {
            // Repeats the population check, since update can be reached without accept().
            if(! population.actor().contains(var.nameString()))
                throw new IllegalArgumentException("Variable not in population");
            // Swaps in the population's own variable with that name.
            super.update(population.actor().variable(var.nameString()));
        }
    }

    @Override
    public String requirements() {
        String required;
        if(population.actor().hasRealData())
            required = "numerical variable in " + population.actor().nameString();
        else
            required = "Define population first";
        return required;
    }

    @Override
    public String tooltip() {
        return "Strata in stratified sampling design";
    }

    @Override
    public String nameString() { return "Strata"; }
    
    @Override
    public char mnemonic() { return 'S'; }

    public Vec asVec() { return actor().toVec(); }

    public IdKey key(){ return actor().key(); }

    @Override
    public final BaseVec nullActor() { return nullActor; }
  
    private class Default extends DynamicConstantIVec{
        public Default(){
            super("No strata",1);
        }
        
        @Override
         public String toString(){ return "No strata"; }

        /**
         * Reported as non-numerical so Strata treats the placeholder as unstratified.
         */
        @Override
        public boolean isNumerical() { return false; }

        @Override
        public int dim() {
            // Length follows the current population dataset rather than a stored size.
            return CurrentData.population().actor().dim();
        }
    }

    private class PopulationListener implements RoleListener<DatasetIF>{
        @Override
        public void newActor(RoleIF<DatasetIF> role){
            // A new population dataset may lack the old variable, so the choice resets.
            setActor(nullActor());
        }
    }

}
