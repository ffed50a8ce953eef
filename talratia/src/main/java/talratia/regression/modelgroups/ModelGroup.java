/*
 * Pairs a fitted model result with the class of observations it was fitted in, and computes sample
 * and population sums over that class for estimation. Sample sums come from the model's sample
 * data filtered to a domain. Population sums come from a MemorizedPopulationSums built over the
 * population's cell sizes and are looked up by variable name. When the model's y is extended, both
 * sample and population domains are replaced by whole sets. Fit sums add the fixed part, evaluated
 * at summed x values, to random-effect contributions for mixed models. Population domains are
 * cached in a static map shared by all instances, per dataset and keyed by classifier and value
 * set.
 */
package talratia.regression.modelgroups;

import talratia.classes.ClassDef;
import talratia.classes.ValidClass;
import talratia.classes.ValueSet;
import talratia.classification.Classifier;
import talratia.classification.SingleClassification;
import talratia.data.DatasetIF;
import talratia.data.role.PopulationIF;
import talratia.data.role.SampleIF;
import talratia.domain.Domain;
import talratia.domain.DomainIF;
import talratia.domain.Subset;
import talratia.domain.WholeSet;
import talratia.estimation.MemorizedPopulationSums;
import talratia.mixed.MixedModelResultsIF;
import talratia.mixed.effects.RandomEffect;
import talratia.models.ModelIF;
import talratia.models.ModelResultsIF;
import talratia.regression.AuxiliaryVariable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import matrix.BaseVec;
import matrix.ConstantVec;
import matrix.Vec;
import matrix.VecProd;
import matrix.VectorIF;

import util.concurrent.GuardedBy;
import util.contract.Invariance;
import util.contract.N0;
import util.exceptions.InternalException;

/*******************************************************************
 * <b> ModelGroup is </b><br> general class to express sums over the sample (model training data)
 * and finite population to be predicted, in a specific class defined in advance.<br>
 * 
 * ModelGroup.cls can be ValidClass!! <br>
 * <p>
 * Concept should be renamed and applied to other modeling types, like other models fitted in group-based structure
 */

public class ModelGroup implements Serializable {
	
	@N0 private final ModelResultsIF model;
	@N0 private final SampleIF sample;
	@N0 private final Subset sampleSubset;
	@N0 private final DatasetIF population;
	private Vec cellSize;
	@N0 private final ClassDef cls;
	private final Invariance invariance;
	private final MemorizedPopulationSums popSumsInMemory;
	public static final long serialVersionUID = 190308L;
	
	//////////////////////////////////////////////////////////////////
	
	private ModelGroup(ModelResultsIF model, SampleIF sample, PopulationIF population, 
			Classifier clf, ClassDef cls) {
		this.model = model;

		this.sample = sample;
		// cellSize must be set before popSumsInMemory, which is built from it.
		this.cellSize = population.cellSize().asVec().toVec();
		this.population = population.actor();
		
		popSumsInMemory = new MemorizedPopulationSums(this.population, cellSize);
		
		// The class must be one of the classifier's classes, or IllegalArgumentException is
		// thrown.
		if (!clf.classes().contains(cls))
			throw new IllegalArgumentException("class not contained: " + cls);
		
		this.cls = cls;
		// The rows are taken from the sample's superset, so sampleSubset holds positions in that
		// superset.
		List<Integer> subset = cls.observationsInData(sample.actor().superSet());
		sampleSubset = new Domain
      ("Model group in sample", cls, clf, 
          sample.actor().superSet(), subset);
		invariance = new Invariance(ModelGroup.class, this);
	}
	
	//////////////////////////////////////////////////////////////////
	
	public ModelGroup(ModelResultsIF model) {
		// The group's class is a new ValidClass inside a one-class SingleClassification.
		this(model, model.context().sample(), model.context().population(), 
				new SingleClassification(Arrays.asList(new ValidClass())), new ValidClass());
	}
	
	public ModelGroup(ModelIF model) {
		this(model.results(), model.sample(), model.population(), 
				model.validityClassification(), model.validityClass());
	}
	
	//////////////////////////////////////////////////////////////////////////
	
	public void insertToSampleArray(double[] sample_array, Vec groupVec) {
		// Writes groupVec into sample_array at the subset's positions, in iteration order.
		// Example: subset [3,5] with groupVec (1,2) sets sample_array[3]=1 and sample_array[5]=2.
		// groupVec needs at least as many elements as the subset.
		int i = 0;
		for (int k : sampleSubset)
		  sample_array[k] = groupVec.elem(i++);
	}
	
	//////////////////////////////////////////////////////////////////////////
	
	public boolean isSupersetOf(ClassDef another, DatasetIF data) {
		return cls.isSupersetOf(another, data);
	}
	
	//////////////////////////////////////////////////////////////////////////
	
	public double sampleSum(BaseVec variable) {
		return variableInSample(variable).sum();
	}
	
	//////////////////////////////////////////////////////////////////////////
	
	private double sampleSum(Subset domain, BaseVec variable) {
		return variableInSample(variable).sum(sampleDomain(domain));
	}
	
	//////////////////////////////////////////////////////////////////////////
	
	private Subset sampleDomain(Subset domain) {
		Subset subset = null;
		// With an extended y, the whole sample is used and the given domain is ignored.
		if (model.y().isExtended()) subset = new WholeSet(sample.actor());
		else subset = domain.forData(sample.actor());
		return subset;
	}
	
	//////////////////////////////////////////////////////////////////////////
	
	public Vec sampleSums(List<? extends BaseVec> variables) {
		return sampleSums(new WholeSet(sample.actor()), variables);
	}
	
	//////////////////////////////////////////////////////////////////////////
	
	private Vec sampleSums(Subset domain, List<? extends BaseVec> variables) {
		double[] sums = new double[variables.size()];
		int k = 0;
		for (BaseVec var : variables) sums[k++] = sampleSum(domain, var);
		return Vec.create(sums);
	}
	
	//////////////////////////////////////////////////////////////////////////
	
	private Vec sampleXSums(Subset domain) {
		return sampleSums(domain, xVectors());
	}
	
	//////////////////////////////////////////////////////////////////////////
	
	private double weightedSampleSum(Vec w, Subset domain, BaseVec variable) {
		return new VecProd(variableInSample(variable), weightInSample(w))
		.sum(sampleDomain(domain));
	}
	
	//////////////////////////////////////////////////////////////////////////
	
	private Vec variableInSample(BaseVec variable) {
		BaseVec var = variable;
		if (variable.dim() != sample.actor().dim()) // dimension differs, look the variable up by name in the sample data
			var = ((BaseVec) sample.actor().vectors(Arrays.asList(variable.nameString())).get(0)).toVec();
		return var.toVec();
	}
	
	//////////////////////////////////////////////////////////////////////////
	
	private Vec weightInSample(Vec w) {
		Vec weights = w;
		// A weight vector whose length differs from the sample is replaced by the sample's own
		// weights. For example, passing a population-length vector sums with design weights.
		if (w.dim() != sample.actor().dim())
			weights = sample.weight().asVec();
		return weights;
	}
	
	//////////////////////////////////////////////////////////////////////////
	
	public Vec weightedXSampleSums(Vec w, Subset domain) {
		// One weighted sum per auxiliary, in xVectors order, matching the coefficient order used
		// by the model.
		double[] sums = new double[xVectors().size()];
		int k = 0;
		for (BaseVec var : xVectors()) sums[k++] = weightedSampleSum(w, domain, var);
		return Vec.create(sums);
	}
	
	////////////////////////////////////////////////////////////////////////
	
	public Vec populationSums(List<? extends VectorIF> variables) {
		return populationSums(new WholeSet(population), variables);
	}
	
	////////////////////////////////////////////////////////////////////////
	
	public Vec populationSums(Subset domain, List<? extends VectorIF> variablesArg) {
		double[] sum = new double[variablesArg.size()];
		// Variables are matched only by name in the memorized sums; their values in the passed
		// vectors are not used.
		Subset subset = populationDomain(domain);
		int v = 0;
		for (VectorIF vec : variablesArg) {
			sum[v++] = popSumsInMemory.sum(subset, vec.nameString());
		}
		return Vec.create(sum);
	}
	
	private Subset populationDomain(Subset domain) {
		Subset subset = null;
		// Uses the whole population when y is extended or the domain's class is a ValidClass.
		// Other domains come from the shared cache, and plain subsets are mapped to the population
		// directly.
		if (model.y().isExtended()) {
			subset = new WholeSet(population);
		}
		else if (domain instanceof DomainIF) {
			DomainIF as_domain = (DomainIF)domain;
			if (as_domain.classDef() instanceof ValidClass)
				subset = new WholeSet(population);
			else subset = getPopulationDomainFromStorage((DomainIF) domain);
		}
		else subset = domain.forData(population);
		return subset;
	}
	
	////////////////////////////////////////////////////////////////////////
	
	public Vec populationXSums(Subset domain) {
		return populationSums(domain, xVectors());
	}
	
	////////////////////////////////////////////////////////////////////////
	
	private List<BaseVec> xVectors() {
		List<BaseVec> vecs = new ArrayList<BaseVec>();
		for (AuxiliaryVariable aux : model().xVariables()) {
			// An unnamed auxiliary is renamed "1" in place, giving name-based lookups a key. The
			// change stays on the model's variable.
			if (aux.nameString().length() == 0) aux.setName("1");
			vecs.add(aux);
		}
		return vecs;
	}

	////////////////////////////////////////////////////////////////////////
	
	public double populationSize() { return cellSize.sum(); }
	
	////////////////////////////////////////////////////////////////////////
	
	public double populationSize(Subset domain) {
		// Cell sizes must align row for row with the population data, or InternalException is
		// thrown.
		if (cellSize.dim() != population.dim()) {
			throw new InternalException("Dimensions");
		}
		return cellSize.sum(populationDomain(domain));
	}
	
	///////////////////////////////////////////////////
	
	public double sizeEstimate(Subset domain) {
		// Estimated size is the sum of sample weights over the domain, or over the whole sample
		// when y is extended.
		return sample.weight().asVec().sum(sampleDomain(domain));
	}
	
	////////////////////////////////////////////////////////////////////////
	
	public ModelResultsIF model() { return model; }
	
	///////////////////////////////////////////////////////////////////////
	
	public SampleIF sample() { return sample; }
	
	///////////////////////////////////////////////////////////////////////
	
	public double populationFitSum(DomainIF domain) {
		// The population domain is resolved once and reused for both the x sums and the effect
		// sum.
		Subset popDomain = populationDomain(domain);
		Vec xsum = populationXSums(popDomain);
		double begin = System.currentTimeMillis();
		double fixedPart = model.fixedPartFitAt(xsum);
		double end = System.currentTimeMillis();
		double effectSum = effectSum(popDomain, model.context().population().actor());
		return fixedPart + effectSum; 
	}
	
  /**
   * Non-mixed models contribute 0. For each random effect, the domain's overlap with the effect's
   * domain is measured in cell sizes (population) or in row counts (other data) and multiplied by
   * the effect value. Example: domain rows {1,2,3}, effect rows {2,3,4}, unit sizes and effect 0.5
   * add 2 × 0.5 = 1.0.
   */
  public double effectSum(Subset domain, DatasetIF data) {
  	double effectSum = 0;
  	if (model instanceof MixedModelResultsIF) {
  		Subset domainUsed = null;
  		double begin = System.currentTimeMillis();
  		// Population data uses the shared domain cache; any other dataset maps the domain
  		// directly.
  		if (domain instanceof DomainIF && data == model.context().population().actor())
  		  domainUsed = getPopulationDomainFromStorage((DomainIF)domain);
  		else domainUsed = domain.forData(data);
  		double end = System.currentTimeMillis();
  		MixedModelResultsIF mixed = MixedModelResultsIF.class.cast(model);
  		begin = System.currentTimeMillis();
  		for (RandomEffect effect : mixed.allEffects()) {
  			Subset effectDomain = null;
  			if (data == model.context().population().actor()) 
  			  effectDomain = getPopulationDomainFromStorage(effect.domain());
  			else effectDomain = effect.domain().forData(data);
  			end = System.currentTimeMillis();
  			Subset intersection = null;
  			Vec cell_size = new ConstantVec(data.dim(), 1.0); 
  			if (data == model.context().population().actor()) cell_size = cellSize;
  			begin = System.currentTimeMillis();
  			double size = 0;
  			// When one set contains the other, the smaller set is the intersection, so an explicit
  			// row intersection is built only for partial overlaps.
  			if (domainUsed.isSubsetOf(effectDomain)) {
  				intersection = domainUsed;
  				size = cell_size.sum(intersection);
  			}
  			else if (effectDomain.isSubsetOf(domainUsed)) {
  				intersection = effectDomain;
  				size = cell_size.sum(intersection);
  			}
  			else {
  				List<Integer> intersectionObs = new ArrayList<Integer>(domainUsed.observations());
  				intersectionObs.retainAll(new HashSet<Integer>(effectDomain.observations()));
  				size = cell_size.sum(intersectionObs);
  			}
  			end = System.currentTimeMillis();
  			effectSum += size * effect.value().doubleValue();
  		}
  	}
  	return effectSum;
  }
	
  ///////////////////////////////////////////////////////////////////////
  
  public double sampleFitSum(DomainIF domain) {
    // The same fixed-plus-effects sum as populationFitSum, but over sample rows, so effect sizes
    // count rows with unit weight.
    Subset sampleDomain = sampleDomain(domain);
    Vec xsum = sampleXSums(sampleDomain);
    double fixedPart = model.fixedPartFitAt(xsum);
    double effectSum = effectSum(sampleDomain, model.context().sample().actor());
    return fixedPart + effectSum;     
  }

  ///////////////////////////////////////////////////////////////////

  public double weightedResidualSum(Vec w, DomainIF domain) {
    return weightedSampleSum(w, domain, model().residual());
  }
  
  /////////////////////////////////////////////////////////////////////////
  
  public double ySum(Subset domain) { 
  	// y is summed over the whole sample when it is extended.
  	return model.context().y().asVec().sum(sampleDomain(domain));  
  	}
  
  //////////////////////////////////////////////////////////////////////////
  
	public Subset subsetOfSample() {return sampleSubset; }
	
	//////////////////////////////////////////////////////////////////////////
	
	public List<Integer> originalSampleObservations() {
		return sampleSubset.observations();
	}
	
	//////////////////////////////////////////////////////////////////////////
	
	@Override
	public String toString() {
		return "Model group " + cls.label();
	}
	
	public String toShortString() { return cls.label();}
	
	//////////////////////////////////////////////////////////////////////////
	
	@Override
	public boolean equals(Object arg) {
		// Groups are equal when they have the same sample and the same class; the model is not
		// compared, which is consistent with hashing on cls.
		boolean equals = this == arg;
		if (!equals) {
			if (arg != null && arg.getClass() == getClass()) {
				ModelGroup argv = (ModelGroup) arg;
				equals = argv.sample.equals(sample);
				equals &= argv.cls.equals(cls);
			}
			else equals = false;
		}
		return equals;
	}
	
	@Override
	public int hashCode() {
		return cls.hashCode();
	}
	
	//////////////////////////////////////////////////////////////////////////
	
// DOMAIN STORAGE
	
	@GuardedBy ("ModelGroup.class") 
	private static Map<DatasetIF, Map<DomainDefinitionKey, DomainIF>> storedDomains;
	
	/**
	 * Two keys are equal when classifier and value set are equal, so equal definitions from
	 * different DomainIF objects share one cached domain.
	 */
	private class DomainDefinitionKey {
		
		public DomainDefinitionKey(DomainIF domain) {
			classifier = domain.classifier();
			value = domain.classDef().set();
		}
		
		@Override
		public boolean equals(Object another) {
			if (! (another instanceof DomainDefinitionKey)) return false;
			DomainDefinitionKey arg = (DomainDefinitionKey) another;
			return classifier.equals(arg.classifier) && value.equals(arg.value);
		}
		
		@Override 
		public int hashCode() {
			return classifier.hashCode() + 7*value.hashCode();
		}
		
		@Override
		public String toString() {
			return "classifier " + classifier + " " + value;
		}
		
		/////////////////////////////////
		private final Classifier classifier;
		private final ValueSet value;
	}
	
	public DomainIF getPopulationDomainFromStorage(DomainIF domain) {
		
		// Always resolves against this group's population, whatever data the passed domain was
		// defined on.
		DatasetIF data = population;
		Map<DomainDefinitionKey, DomainIF> dataMap = null;
		
		// Creating and looking up the per-dataset map is synchronized on the class; the inner
		// HashMap is read and written under its own lock.
		synchronized (ModelGroup.class) {
			if (storedDomains == null)
				storedDomains = new HashMap<DatasetIF, Map<DomainDefinitionKey, DomainIF>>();
			if (!storedDomains.containsKey(data)) 
				storedDomains.put
				(data, new HashMap<DomainDefinitionKey, DomainIF>());
			dataMap = storedDomains.get(data);
		}
		
		ValueSet set = domain.classDef().set();
		// A class without a value set cannot form a key, so its domain is recomputed on each call
		// and not cached.
		if (set == null) return domain.forData(data);
		DomainDefinitionKey key = new DomainDefinitionKey(domain);
		synchronized (dataMap) {
			// The first request for a key computes and stores the domain; later equal keys return
			// that stored instance.
			if (!dataMap.containsKey(key)) {
				dataMap.put(key, domain.forData(data));
			}
			return dataMap.get(key);
		}
	}

}
