/*
 * Holds the stratum value of each sample observation as a list, and counts how many sample and
 * population units fall in each stratum. Each update() rebuilds the list, the sorted set of
 * distinct values and both frequency maps from the stratum variable found in the sample and
 * population datasets. When the design is not stratified, or a dataset lacks that variable, the
 * variable named "1" is read instead. The first constructor registers this object with the sample,
 * the population and the population's cell-size role, so their changes trigger update(). weight()
 * turns the counts into a population-to-sample ratio per observation.
 */
package talratia.design;

import talratia.data.DatasetIF;
import talratia.data.role.Population;
import talratia.data.role.PopulationIF;
import talratia.data.role.Sample;
import talratia.data.role.SampleIF;
import talratia.exception.ErrorLogger;
import talratia.roles.RoleIF;
import talratia.roles.RoleListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

import matrix.BaseVec;
import matrix.Vec;

import util.collections.FrequencyMap;
import util.concurrent.GuardedBy;

/**
 * The stratum of each sample observation, together with the stratum sizes in
 * the sample and in the population.
 */
public final class Strata extends ArrayList<Number> implements RoleListener<DatasetIF> {
    /**
     * Sample count per stratum value, keyed by the value as a double, so Integer 2 and Double 2.0
     * share one entry; update() replaces the whole map.
     */
    @GuardedBy("this") private FrequencyMap<Number> stratumSizeInSample;
    /**
     * Population count per stratum value; each unit adds its cell size instead of 1 when any cell
     * size exceeds 1.
     */
    @GuardedBy("this") private FrequencyMap<Number> stratumSizeInPopulation;
    private final SampleIF sample;
    private final PopulationIF population;
    /**
     * Sorted distinct stratum values seen in the sample.
     */
    private final Set<Number> distinct;
    private final BaseVec stratumVariable;
    /**
     * True only for a numerical, non-constant variable; the "No strata" placeholder of
     * StratumVariable reports non-numerical, so it yields false.
     */
    private final boolean stratified;
        
    public Strata(SampleIF sample, PopulationIF population, 
            BaseVec stratums) {
        this.sample = sample;
        this.population = population;
        // Listening to both roles and to the cell sizes makes any new actor there rebuild the
        // counts.
        sample.listeners().add(this);
        population.listeners().add(this);
        VariableListener listener = new VariableListener();
        population.cellSize().listeners().add(listener);
        stratumVariable = stratums;
        stratified = stratumVariable.isNumerical() && !stratumVariable.isConstant();
        distinct = new TreeSet<>();
        // Runs last because update() reads stratumVariable and stratified, which must already be
        // set.
        update();
    }
    
    public Strata(SampleIF sample, PopulationIF population) {
        // Takes the variable currently chosen in the StratumVariable singleton, which must have
        // been created first.
        this(sample, population, StratumVariable.get().actor());
    }

    public Strata(DatasetIF sample, DatasetIF population,
            BaseVec stratums){
        System.out.println("Creating strata with sample size " + sample.dim());
        // This constructor registers no listeners, so counts change only through explicit update()
        // calls.
        this.sample = Sample.create(sample);
        this.population = Population.create(population);
        stratumVariable = stratums;
        stratified = stratumVariable.isNumerical() && !stratumVariable.isConstant();
        distinct = new TreeSet<>();
        update();
    }


    /**
     * Synchronized so sampleSize() and populationSize() never read a half-built map.
     */
    public synchronized void update(){
        stratumSizeInSample = new FrequencyMap<>();
        stratumSizeInPopulation = new FrequencyMap<>();
        clear();
        for(Number stratum : sampleStrata()){
            add(stratum);
            stratumSizeInSample.increment(stratum.doubleValue());
        }
        distinct.clear();
        distinct.addAll(this);
        Vec cellSizes = population.cellSize().asVec().toVec();
        // population units may stand for cells of several units
        if(cellSizes.max() > 1.){
            int k = 0;
            for(Number stratum : populationStrata()){
                // k walks the cell sizes in step with the population strata, so both must share
                // order and length.
                stratumSizeInPopulation.increment(stratum.doubleValue(), (int) cellSizes.elem(k++));
            }       
        } else {
            for(Number stratum : populationStrata()){
                stratumSizeInPopulation.increment(stratum.doubleValue());
            }
        }
    }
    
    public boolean stratified(){ return stratified; }
    
    public BaseVec<?> sampleStrata(){
        String varname = stratumVariable().nameString();
        if(! sample.actor().contains(varname) || ! stratified()) varname = "1";
        return sample.actor().variable(varname);
    }

    public BaseVec<?> populationStrata(){
        String varname = stratumVariable().nameString();
        if(! population.actor().contains(varname) || ! stratified()){
            varname = "1";
            // Warns only for a non-empty population that also lacks the fallback variable.
            if(!population.actor().contains(varname) && ! population.isEmpty())
                ErrorLogger.get().log(Level.WARNING, "Strata are not defined in population");
        }
         return population.actor().variable(varname);
    }
    
    public synchronized int sampleSize(Number stratum) {
        Double str = stratum.doubleValue();
        // A stratum absent from the sample counts as 0.
        return stratumSizeInSample.containsKey(str)
                ? stratumSizeInSample.get(str) : 0;
    }
    
    public synchronized int populationSize(Number stratum){
        Double str = stratum.doubleValue();
        return stratumSizeInPopulation.containsKey(str)
                ? stratumSizeInPopulation.get(str) : 0;
    }
    
    public Set<Number> distinct(){ return Collections.unmodifiableSet(distinct); }
    
    /**
     * Stratified example: a stratum with 50 population units and 5 sample observations weighs 50 /
     * 5 = 10; otherwise every observation gets population size over sample size.
     */
    public double weight(int obs){
        if(stratified()){
            // Rebuilds lazily when the list is still empty.
            if(size() == 0) update();
            Number stratum = get(obs);
            return populationSize(stratum) / (double) sampleSize(stratum);
        } else
            return population.size() / (double) sample.actor().dim();
    }
    
    public boolean inSameStratum(int i, int j){
        return get(i).equals(get(j));
    }
    
    public String nameString(){ return stratumVariable().nameString(); }


    @Override
    public void newActor(RoleIF<DatasetIF> role) { update(); }

    public BaseVec stratumVariable() { return stratumVariable; }
    
    /**
     * Reacts to cell-size changes but ignores an empty actor.
     */
    private class VariableListener implements RoleListener<BaseVec>{
        @Override
        public void newActor(RoleIF<BaseVec> role){
            if(! role.isEmpty())
                Strata.this.update();
        }
    }
}
