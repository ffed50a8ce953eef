package talratia.design;

import talratia.data.DatasetIF;
import talratia.data.role.PopulationIF;
import talratia.data.role.SampleIF;
import talratia.data.role.WeightIF;

import java.io.Serializable;

public interface SamplingDesign extends Serializable
//-----------------------------------------------------------
// This implements the setup for the calculation of
// 1st- and 2nd-order inclusion probabilities.
//
// (x,y)k=elements in the population,
// selected=elements in the sample.
//-----------------------------------------------------------
  {
    /**
     * First-order inclusion probability of unit k; the designs shown take it as 1/weight.
     */
    double pi(int k);

    /**
     * Second-order inclusion probability; pi(k,k) is expected to equal pi(k).
     */
    double pi(int i,int j);
    
    String name();
    
    double varianceEstimate(WeightedSum u);

    SamplingDesign forData(DatasetIF population,DatasetIF sample,WeightIF weight);
    
    SamplingDesign forData(PopulationIF population,SampleIF sample,WeightIF weight);
    
    /**
     * Keeps the current stratum variable instead of reading the global selection.
     */
    SamplingDesign forDataWithOldStrata(DatasetIF population,DatasetIF sample,WeightIF weight);
    
    String description();
    
    Strata strata();
    
  }
