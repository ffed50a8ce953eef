package talratia.regression.modelgroups;

import talratia.classes.ClassDef;
import talratia.classification.Classifier;
import talratia.data.role.PopulationIF;
import talratia.data.role.ResponseIF;
import talratia.data.role.SampleIF;
import talratia.regression.AuxiliaryVariable;
import talratia.regression.LinearRegression;

import java.io.Serializable;
import java.util.List;

/* Used in modelgroups fitting. For this reason only allows x variables included in base.
*/

public class SubsetLinearRegression extends ClassConstrainedLinearRegression implements Serializable
    {
    
    public static final long serialVersionUID = 190308L;
    
    // constructor ===================================================================>>
    
    protected SubsetLinearRegression (ResponseIF y, LinearRegression base, SampleIF sample,
                PopulationIF population, List<AuxiliaryVariable> potential, List<AuxiliaryVariable> xlist, Classifier clf, ClassDef cls) 
        { super (y, base, sample, population, potential, xlist, clf, cls); }
    
    /**
    *Creates a new SubsetLinearRegression by <br>
    *{@link LinearRegression#sample sample}.{@link SampleIF#subset  subset}(subset) <br> and <br>
    *{@link LinearRegression#population population()}.{@link PopulationIF#subset subset}(popSubset) <br>
    *@param base the parent LinearRegression
    *@param subset sample index list
    *@param popSubset population index list
    *@param clf classifier
    *@param cls class
    */
    
    public static SubsetLinearRegression create (LinearRegression base, List<Integer> subset, List<Integer> popSubset, Classifier clf, ClassDef cls)
        {
        // The population is subset first because the sample subset is tied to it.
        PopulationIF population = base.population().subset (popSubset);
        SampleIF sample = base.sample().subset (subset, population);
        ResponseIF y = base.y().subset (sample);
        
        // Both lists are restricted to the subset sample, so only x variables present in the base
        // can appear.
        List<AuxiliaryVariable> xlist = subX (base, sample.actor(), base.xVariables(), subset);

        // The potential variables are filtered with the same sample and index list as the chosen
        // ones.
        return new SubsetLinearRegression (y, base, sample, population,
                subX (base, sample.actor(), base.potential(), subset), xlist, clf, cls);
        }
    }
