/*
 * Holds a snapshot of a fitted multi-class logistic regression: the constructor estimates the
 * model if its coefficient vector is empty, then copies coefficients, per-class fitted vectors,
 * residuals and class indicators. New data are scored by fit(ClassDef, DatasetIF) and fit(int,
 * Vec) through LogisticRegressionModel.prob with the copied current_beta. Dataset fits are
 * memoized per class and dataset in weak maps; VecDataset input is scored in four parallel slices,
 * other datasets record by record under this object's lock.
 */
package talratia.logistic_regression;

import talratia.classes.ClassDef;
import talratia.data.DatasetIF;
import talratia.data.PackedXVector;
import talratia.data.Record;
import talratia.data.VecDataset;
import talratia.data.role.ResponseIF;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainIF;
import talratia.domain.DomainVecSums;
import talratia.models.ModelContext;
import talratia.regression.AuxiliaryVariable;
import talratia.regression.modelgroups.ModelGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import matrix.BVec;
import matrix.Matrix;
import matrix.Vec;

import util.concurrent.Background;
import util.concurrent.GuardedBy;
import util.html.HtmlCode;
import util.name.MutableName;
import util.patterns.HolderProxy;

/**
Results class for logistic regression.
*/
class LogRegResults implements LogisticRegressionResultsIF {
private final Matrix 													x;
private final Vec														betaVec;
private final List<AuxiliaryVariable> 									xVariables;
private final List<AuxiliaryVariable> 									potential;
private final ModelContext 												context;
private final HtmlCode 													description;
private final MutableName 												name;
private final List<ClassDef> 											classes;
@GuardedBy("this")
private final Map<ClassDef,Vec> 										beta;
private final Map<ClassDef,Vec> 										fit;
private final Map<ClassDef,Vec> 										residual;
private final ModelGroup 												group;
private final Vec														firstClassIndicator;
private final boolean													singular;
private final Vec														weights;
private final Map<ClassDef,Vec>											classY;
private final Map<ClassDef, Map<DatasetIF, Vec>>						fitMemoized;
/**
 * Coefficients in the two-dimensional form that prob takes; every scoring of new data in this
 * class uses them.
 */
private final double[][]												current_beta;
private final List<ClassDef>											list_of_classes;

/**
Creates the results of a logistic regression model, estimating it first if needed
@param model the logistic regression model
*/
public LogRegResults(LogisticRegressionModel model) {
	this.x = model.x().matrix();
	this.beta = new LinkedHashMap<>();
	// Locks the model while it is estimated, so that two results objects built from one
	// unestimated model do not both estimate it. The betaVec and betaMap snapshots are taken
	// under the same lock, after the estimation.
	synchronized (model) {
		// An empty coefficient vector marks an unestimated model; if estimation throws, the
		// failure is only logged and construction goes on with whatever beta the model then holds.
		if (model.beta().dim() == 0) {
			try {
				model.estimate();
				} 
			catch (Exception ex) {
				Logger.getLogger(LogisticRegressionModel.class.getName()).log(Level.SEVERE, null, ex);
			}
			
			}
		this.betaVec = model.beta().value();
		beta.putAll(model.betaMap());
		}
	this.xVariables = new ArrayList<>(model.xVariables());
	this.potential = new ArrayList<>(model.potential());
	this.context = new ModelContext(model.population(),model.sample());
	this.description = new HtmlCode().text("Logistic regression");
	this.name = new MutableName();
	this.classes = new ArrayList<>();
	this.classes.addAll(model.list_of_classes());
	this.fit = new LinkedHashMap<>();
	this.residual = new LinkedHashMap<>();
	this.classY = new HashMap<>();
	// Each class's residual is its indicator vector minus its fitted vector; for example an
	// indicator of 1 fitted at 0.8 gives a residual of 0.2.
	for (ClassDef cls : classes) {
		Vec fitVec = model.fit(cls);
		this.fit.put(cls,fitVec);
		synchronized (this) { // should be made more efficient later
			Vec yc = model.indicator(cls);
			this.residual.put(cls,yc.minus(fitVec));
			this.classY.put(cls,yc);
			}
		}
	synchronized (this) {
		// Only the first class's indicator is kept here; firstY returns it.
		this.firstClassIndicator = model.classIndicators().get(0).toVec();
		}
	this.weights = model.w();
	this.group = new ModelGroup(this);
	this.singular = false;
	// Outer keys are classes and inner keys datasets, both held weakly, so an entry disappears
	// once its class or dataset is no longer strongly referenced elsewhere and is then recomputed
	// on the next call.
	this.fitMemoized = new WeakHashMap<>();
	this.current_beta = model.current_beta();
	this.list_of_classes = Collections.unmodifiableList(model.list_of_classes());
	}

@Override
public void became_obsolete() {
	}

@Override
public Vec fit() {
	// The no-argument fit is the fit for the first listed class.
	return fit(classes.get(0));
	}

@Override
public List<ClassDef> classes() {
	return list_of_classes; // unmodifiable
	}

@Override
public Vec fit(ClassDef cls) {
	return fit.get(cls);
	}

@Override
public Vec fit(ClassDef cls, DatasetIF data) {
	// return fit by category, memoized per class and dataset
	Vec fit = null;
	// The class index selects which class probability prob computes from current_beta.
	int index = cls.index();
	if (fitMemoized.containsKey(cls) && fitMemoized.get(cls).containsKey(data))
		fit = fitMemoized.get(cls).get(data);
	else {
		// The inner map for a class is created on its first miss.
		if (fitMemoized.containsKey(cls) == false)
			fitMemoized.put(cls, new WeakHashMap<>());
		List<String> xNames = new ArrayList<>();
		for (AuxiliaryVariable xvar : xVariables()) 
			xNames.add(xvar.nameString());
		double[] x = new double[xNames.size()];
		double[] values = new double[data.dim()];
		// VecDataset input is split across four tasks; any other dataset is scored record by
		// record, the k-th record filling values[k].
		if (data instanceof VecDataset) {
			parallelProcessing(data, index, xNames, values);
			}
		else {
			synchronized (this) { // this appears hopelessly slow
				// k follows the record position so each value lines up with the dataset's record
				// order.
				int k = 0;
				for (Record record : data.records(xNames)) {
					double[] xarr = record.toDouble(xNames, x);
					PackedXVector xvec = new PackedXVector(xarr);
					values[k] = LogisticRegressionModel.prob(index,xvec,current_beta);
					k = k + 1;
					}
				}	
			}
		// The finished vector is cached before return, so a later call with the same class and
		// dataset returns this same object.
		fit = Vec.create(values);
		fitMemoized.get(cls).put(data, fit);
		}
	return fit;
	}

/**
 * Computes logistic regression values in parallel fashion using multiple threads 
 * to achieve speedup
 * @param data dataset holding the independent variables
 * @param index index of the class
 * @param xNames list of all names to be used
 * @param values double array of values to be computed
 */
private void parallelProcessing(DatasetIF data, int index, List<String> xNames, double[] values) {
	int n = data.dim();
	VecDataset vdata = (VecDataset)data;
	// Bounds come from integer division and task p gets parts[p] and parts[p+1] as its bounds, so
	// n = 10 gives 0, 2, 5, 7, 10 and n = 3 gives 0, 0, 1, 2, 3.
	List<Integer> parts = Arrays.asList(0, n/4, n/2, 3*n/4, n);
	List<Future<Boolean>> futures = new ArrayList<>();
	for (int p = 0; p < 4; ++p) {
		Callable<Boolean> task = new RecordTask(index, vdata, xNames, parts.get(p), parts.get(p+1), values);
		futures.add(Background.submitParallelized(task));
		}
	// wait for all partial futures to finish at the end of computation
	for (Future<Boolean> future : futures) 
		try {
			// Normally the method returns only after all four tasks finish; an interruption or
			// task failure is logged and waiting moves on to the next future.
			future.get();
		} catch (InterruptedException ex) {
			Logger.getLogger(LogisticRegressionModel.class.getName()).log(Level.SEVERE, null, ex);
		} catch (ExecutionException ex) {
			Logger.getLogger(LogisticRegressionModel.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

@Override
public void setVersion(int version) {
	throw new UnsupportedOperationException("Not supported yet.");
	}

@Override
public int version() {
	throw new UnsupportedOperationException("Not supported yet.");
	}

/**
 * Scores one slice of a VecDataset, writing each record's probability into the shared values array
 * starting at index begin; current_beta comes from the enclosing results object.
 */
private class RecordTask implements Callable<Boolean> {

	private final int index;
	private final VecDataset data;
	private final int begin;
	private final int last;
	private final double[] values;
	private final List<String> xNames;

	public RecordTask(int index, VecDataset data, List<String> xNames, int begin, int last, double[] values) {
		this.index = index;
		this.data = data;
		this.begin = begin;
		this.last = last;
		this.values = values;
		this.xNames = xNames;
		}
	
	@Override
	public Boolean call() {		
		int k = begin;
		for (PackedXVector record : data.records_packed(xNames, begin, last)) {
			values[k] = LogisticRegressionModel.prob(index,record, current_beta);
			++k;
			}
		return Boolean.TRUE;
		}
	}

/**
 * Scores a single covariate vector for the class with the given index, using the same current_beta
 * as the dataset fits.
 */
@Override
public synchronized double fit(int index, Vec x) {
	PackedXVector xvec = new PackedXVector(x);
	return LogisticRegressionModel.prob(index,xvec,current_beta);
	}

@Override 
public Vec beta() { 
	return this.betaVec; 
	}

@Override 
public Vec residual() {
	// Residual of the first class in classes(), matching fit() and firstY().
	return residual.get(this.classes().get(0)); 
	}

@Override
public Vec residual(ClassDef cls) {
	return this.residual.get(cls);
	}

@Override
public boolean methodUsesWeights() {
	return true;
	}

@Override
public Matrix xMatrix() {
	return x;
	}

@Override 
public double fixedPartFitAt(Vec x) {
  	throw new UnsupportedOperationException("Not supported yet.");
  	}

@Override 
public List<AuxiliaryVariable> xVariables() {
	return this.xVariables; 
	}

@Override 
public Vec firstY() { 
	// return indicator value for first case
	return this.firstClassIndicator; 
	}

@Override 
public List<AuxiliaryVariable> potentialX() {
	return this.potential; 
	}

@Override 
public ModelContext context() { 
	return this.context; 
	}

@Override
public double sigma2() {
	throw new UnsupportedOperationException("Not supported yet.");
	}

@Override
public Matrix errorCov() {
	throw new UnsupportedOperationException("Not supported yet.");
	}

@Override
public HtmlCode description() {
	return description;
	}

@Override
public void setName(String name) {
	this.name.set(name);
	}

@Override
public Collection<ModelGroup> groupsCovering(DomainIF domain, DomainDefinition domains, HolderProxy<Boolean> extended) {
	// Every domain maps to the one ModelGroup built in the constructor, whatever the arguments.
	return Collections.singleton(group);
	}

@Override
public Collection<ModelGroup> extendedGroupsCovering(DomainIF domain, DomainDefinition domains) {
	throw new UnsupportedOperationException("Not supported yet.");
	}

@Override
public boolean supportsExtendedResponse() {
	return false; // not sure how to handle this one
	}

@Override
public ResponseIF y() {
	return context.y();
	}

@Override
public DomainVecSums populationXsums(DomainDefinition domains) {
	throw new UnsupportedOperationException("Not supported yet.");
	}

@Override
public DomainVecSums sampleXsums(DomainDefinition domains) {
	throw new UnsupportedOperationException("Not supported yet.");
	}

@Override
public MutableName name() {
	return name;
	}

@Override
public String nameString() {
	return name.toShortString();
	}

@Override
public boolean singular() { 
	return singular; 
	}

@Override
public Vec weights() {
	return weights;
	}

@Override
public Vec y(ClassDef cls) {
	return classY.get(cls);
	}
}
