/*
 * Supplies per-observation weights as a vector whose elements come from a Strata built from the
 * sample and population roles. The object registers itself as a listener on the global
 * StratumVariable role. Both that callback and elem rebuild the Strata whenever the stratum
 * variable's actor is not the one cached in stratums, so the weights follow a redefinition of
 * strata. update asks the current Strata to recompute. strata and stratums are always replaced
 * together while holding the object's lock.
 */
package talratia.data.role;

import talratia.data.DatasetIF;
import talratia.design.Strata;
import talratia.design.StratumVariable;
import talratia.roles.RoleIF;
import talratia.roles.RoleListener;

import matrix.BVec;
import matrix.BaseVec;
import matrix.Vec;

import util.collections.IdKey;
import util.concurrent.GuardedBy;

public class CalculatedWeights extends Vec implements AcceptableWeight,  RoleListener<BaseVec>{
   private final SampleIF sample;
   private final  PopulationIF population;
   @GuardedBy ("this") private Strata strata;
   @GuardedBy ("this") private  BaseVec stratums;

    public CalculatedWeights(SampleIF sample, PopulationIF population) {
        // The vector length passed to the superclass is taken once from the sample's current
        // actor, while dim() reads the dimension anew on each call.
        super(sample.actor().dim());
        this.sample = sample;
        this.population = population;
        strata = new  Strata(sample, population);
        stratums = StratumVariable.get().actor();
        StratumVariable.get().listeners().add(this);
        setName("S(T)RSWOR weights");
    }
   /** Выполняет пересчёт весов. */
   public synchronized void update() {
     strata.update();
   }

   public synchronized double elem(int k){
       // This is a reference comparison with the cached actor. Any replacement of the stratum
       // variable's actor therefore rebuilds the Strata here, even if newActor has not been called
       // for it.
       if (StratumVariable.get().actor() != stratums){
           strata = new  Strata(sample, population);
           stratums = StratumVariable.get().actor();
       }
       return strata.weight(k);
   }

   @Override
    public IdKey key() {
        // The key is built from the sample and population actors rather than the roles, so it
        // identifies the pair of datasets currently assigned to them.
        return IdKey.create(sample.actor(), population.actor());
    }

  @Override
public int dim(){return  sample.actor().dim();}

  @Override
  public Class<? extends Number>  type(){
      return  Double.class;
  }

  @Override
  public String toString(){return  nameString();}

  @Override
    public  boolean equals(Object arg){
      boolean equals = this == arg;
      if (!equals){
          if (arg != null && arg.getClass() == getClass()){
              CalculatedWeights argv = (CalculatedWeights) arg;
              // Two instances are equal when their sample and population roles are equal; the
              // cached strata and stratum actor are not compared.
              equals = argv.sample.equals(sample) && argv.population.equals(population);
          }
          else {
              equals = false;
          }
      }

      return  equals;
  }

  @Override
  public int hashCode(){
      return  0;
  }

public  boolean delete(DatasetIF datasetIF){ return  false;}

  @Override
  public BVec missing() {
   throw new UnsupportedOperationException("Not supported yet.");
  }

  /** Следит за переопределением страт; инициализирует веса при этом. */
  @Override
  public void newActor(RoleIF<BaseVec> role){
      synchronized (this){
          strata = new  Strata(sample, population);
          stratums = StratumVariable.get().actor();
      }
  }
}
