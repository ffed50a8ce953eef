package talratia.regression;

import talratia.algorithms.EstimationAlgorithm;
import talratia.data.DatasetIF;
import talratia.data.role.CurrentData;
import talratia.data.role.PopulationIF;
import talratia.data.role.ResponseIF;
import talratia.data.role.SampleIF;
import talratia.exception.DomException;
import talratia.exception.ErrorLogger;
import talratia.models.ModelContext;
import talratia.models.ModelIF;
import talratia.models.ModelListener;
import talratia.models.ModelResultsIF;
import talratia.models.XContainer;
import talratia.parameters.Beta;
import talratia.parameters.ParameterIF;
import talratia.parameters.Residual;
import talratia.roles.RoleIF;
import talratia.roles.RoleListener;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import matrix.BaseVec;
import matrix.SingularException;
import matrix.Vec;

import util.concurrent.GuardedBy;
import util.contract.Invariance;
import util.contract.N0;
import util.contract.PostCondition;
import util.exceptions.Cause;
import util.exceptions.Hint;
import util.listeners.ListenerContainer;
import util.listeners.ListenerSet;
import util.lists.Finder;
import util.name.MutableName;
import util.tests.Expectation;
import util.tests.Expectations;
import util.tests.TargetedCommand;
import util.tests.TargetedCommands;

/**
 * <b>Primary implementation of regression model.</b>
 * <p/>
 * <p>
 * <b>Main instance variables</b>
 * <ul>
 * <li>the dependent variable (Y)</li>
 * <li>the independent variables (X)</li>
 * <li>the population which is used as the base population for this model</li>
 * </ul>
 * <p>
 * <b>Additional instance variables</b>
 * <ul>
 * <li>the beta parameters -- estimates of the effect of each x variable on y</li>
 * <li>residuals from the fit of the model to the data</li>
 * <li>valid flag</li>
 * <li>expectations</li>
 * <li>name string of model</li>
 * <li>map of x variable name to cross product vector</li>
 * <li>the statitistics related to the regression model</li>
 * </ul>
 */
public abstract class Regression implements Serializable, ModelIF, XContainer,
		TContainer, BetaContainer, ResidualContainer {

	/**
	 * The y variable
	 */
	private final ResponseIF y;

	/**
	 * sample under analysis
	 */
	private final @N0 SampleIF sample;

	/**
	 * base population.
	 */
	private final @N0 PopulationIF population;

	/**
	 * beta parameters
	 */
	private @N0 @GuardedBy("this") Beta beta;

	/** residual from fitting regression function to data */
	private final @N0 Residual residual;

	/**
	 * Set to false at the start of every fit and set to true only after the estimation algorithm
	 * finishes.
	 */
	private final AtomicBoolean valid;

	/** set of potential X to be considered for appending to regression model */
	private final @N0 CopyOnWriteArrayList<AuxiliaryVariable> potential;

	/**
	 * Commands tied to this model domain
	 */
	private transient final TargetedCommands commands;

	/**
	 * Expectations tied to this model;
	 */
	private transient final Expectations expectations;

	/**
	 * Support for listeners
	 */
	private transient final ModelListener listeners;

	/**
	 * x variables
	 */
	private final X x;

	/**
	 * Context
	 */
	private final AtomicReference<ModelContext> context;

	/**
	 * Name;
	 */
	private final MutableName name;
	/**
	 * t values
	 */
	private final @N0 ConcurrentHashMap<String, Double> tMap = new ConcurrentHashMap<String, Double>();
	/**
	 * residual correlations
	 */
	private final @N0 ConcurrentHashMap<String, Double> residualCorrMap = new ConcurrentHashMap<String, Double>();
	/**
	 * Shares the potential list object, so later changes to the potential x variables reach the
	 * cross products too.
	 */
	private final @N0 CrossProductSet crossProducts;
	private final Invariance invariance;
	private final ResponseListener yListener;
	private final AtomicReference<Double> r2;
	private final AtomicReference<TestStatisticsF> fAll;

	/**
	 * Create a regression model.
	 */
	public Regression(ResponseIF y, PopulationIF population) {
		potential = new CopyOnWriteArrayList<AuxiliaryVariable>();
		listeners = new ListenerSet<ModelListener>(this)
				.proxy(ModelListener.class);
		this.y = y;
		yListener = new ResponseListener();
		// Any new data for y notifies the model listeners. became_obsolete removes this listener
		// again.
		y.listeners().add(yListener);
		this.sample = y.sample();
		this.population = population; // can be null
		x = new X(y);
		commands = new TargetedCommands();
		expectations = new Expectations();
		name = new MutableName();
		beta = new Beta(this);
		crossProducts = new CrossProductSet(potential, y.asVec());
		this.residual = new Residual(this);
		valid = new AtomicBoolean(false);
		invariance = new Invariance(Regression.class, this);
		r2 = new AtomicReference<Double>();
		fAll = new AtomicReference<TestStatisticsF>();
		context = new AtomicReference<ModelContext>();
		// The population may be null here and is still put into the context.
		context
				.set(new ModelContext(population, y.sample()));
	}

	/**
	 * Creates a regression formula with the constant x variable
	 * @param y
	 *            the dependent variable
	 */
	public Regression(final ResponseIF y) {
		this(y, CurrentData.population());
	}

	public Regression(final ResponseIF y, final PopulationIF population,
			List<AuxiliaryVariable> xvarsInit) {
		this(y, population);
		this.x.init(xvarsInit);
		// Beta is rebuilt after init, since the Beta made in the delegated constructor was sized
		// for the earlier x list.
		beta = new Beta(this);
	}

	public Regression(List<AuxiliaryVariable> xvarsInit) {
		this(CurrentData.sample().response(), CurrentData.population(),
				xvarsInit);
	}

	public Regression(final Regression base, List<AuxiliaryVariable> xlist) {
		this(base.y(), base.population());
		this.x.init(xlist);
		beta = new Beta(this);
		setPotential(base.potential());
	}

	/**
	 * Set the potential x's for this model
	 * 
	 * @param potentials
	 *            the x variables which are potentials
	 */
	public final void setPotential(List<AuxiliaryVariable> potentials) {
		// The list is cleared and refilled under its lock, so refills from two threads do not
		// interleave.
		synchronized (potential) {
			potential.clear();
			potential.addAll(potentials);
		}
		// Every potential variable starts with t and residual correlation of zero, so lookups
		// return 0 until table values are calculated.
		Double ZERO = 0.0;
		for (AuxiliaryVariable aux : potential) {
			tMap.put(aux.nameString(), ZERO);
			residualCorrMap.put(aux.nameString(), ZERO);
		}
	}

	/**
	 * Check that y has data(is a valid variable) and x has data (is a valid
	 * variable)
	 * 
	 * @return true if all is ok
	 */
	private boolean preConditionsHold() {
		// The y emptiness check comes first. The later y() null check cannot guard it, since y()
		// is already used here.
		boolean acceptable = !y().isEmpty();
		if (acceptable) {
			acceptable &= sample.actor().hasRealData();
			// The sample and the response must have the same number of rows.
			acceptable &= y() != null && (y().actor() != null)
					&& (sample.actor().dim() == y().actor().dim());
		}
		return acceptable;
	}

	public SampleIF sample() {
		return sample;
	}

	public synchronized DatasetIF sampleData() {
		return context.get().sample().actor();
	}

	public synchronized DatasetIF populationData() {
		return context.get().population().actor();
	}

	public PopulationIF population() {
		return population;
	}

	/**
	 * true to update table values like t values etc. for the x variable
	 */
	public abstract boolean updateT();

	public abstract Vec fit(Beta beta);

	public abstract double fitAt(Vec b, Vec x);

	protected abstract EstimationAlgorithm createAlgorithm();

	/**
	 * deep copy
	 * 
	 * @return
	 */
	public abstract Regression copy();

	public abstract Regression copy(List<AuxiliaryVariable> xlist);

	public abstract Regression dropped(AuxiliaryVariable aux);

	public abstract Regression added(AuxiliaryVariable x);

	public abstract void startUpdate();

	public abstract void endUpdate();

	protected abstract void storeResults();

	protected abstract double r2Calculated();

	/**
	 * Calculates y ests given the current beta and x values in the dataset
	 * @return
	 */
	public Vec fit() {
		return fit(beta());
	}

	/**
	 * Regression equation fitted at x.
	 * 
	 * @param x
	 *            values
	 * @return the fitted regression equation.
	 */
	public double fitAt(Vec x) {
		return fitAt(beta().value(), x);
	}

	public Iterator<AuxiliaryVariable> iterator() {
		return x.iterator();
	}

	/**
	 * @return list of the x variables of the model
	 */
	public List<AuxiliaryVariable> xVariables() {
		return x.xVariables();
	}

	/**
	 * Subset the {@link #xVariables()} token set without the constant
	 * 
	 * @return token set of x variables (excluding constant).
	 */
	public List<AuxiliaryVariable> xVariablesExcluding1() {
		return x.xVariablesExcluding1();
	}

	/**
	 * Gets the error term associated with each case.
	 * 
	 * @return the error vector.
	 */
	public Residual residual() {
		return residual;
	}

	/**
	 * get beta0 for y=beta0+beta1x
	 * 
	 * @return
	 */
	public synchronized double intercept() {
		// Assumes the intercept is beta element 0.
		return beta.elem(0).value().doubleValue();
	}

	/**
	 * value of beta for a variable.
	 */
	public double beta(AuxiliaryVariable var) {
		double b = 0.0;
		if (Constant.class.isInstance(var)) {
			b = intercept();
		} else {
			synchronized (this) {
				ParameterIF parameter = beta.elem(var);
				// A variable that is not in the model gives a beta of 0.
				b = (parameter == null) ? 0.0 : parameter.value().doubleValue();
			}
		}
		return b;
	}

	public boolean isValid() {
		return valid.get();
	}

	@Override
	public synchronized Beta beta() {
		return beta;
	}

	/**
	 * Gets the dependent variable in question.
	 */
	public ResponseIF y() {
		return y;
	}

	/**
	 * <pre>
	 * Just <code> y().asVec()</code>
	 * </pre>
	 * 
	 * @return
	 * @see #y()
	 * @see ResponseIF#asVec()
	 */
	public Vec yVec() {
		return y().asVec();
	}

	/**
	 * x variables of the model
	 */
	public X x() {
		return x;
	}

	/**
	 * Recalc the fit of the model to the data, update anything dependent on the
	 * fit.
	 */
	public void calculateFit() {
		calculateFit(true, true);
	}

	public void calculateFitWithoutReports() {
		calculateFit(false, false);
	}

	public void calculateFitAndCheckSingularity() {
		calculateFit(true, false);
	}

	/**
	 * Calcuate regression parameter values of t, corr and F ratio values
	 */
	protected void calculateTableValues() {
		if (y().isEmpty()) {
			System.out.println("y is empty");
			return;
		}
		residual.calculate();
		// The F test, t values and residual correlations are produced only for linear regressions
		// that request t updates.
		if ((this instanceof LinearRegression) && updateT()) {
			Ftest f = new Ftest(this);
			r2.set(r2Calculated());
			fAll.set(f.testAll());
			for (AuxiliaryVariable aux : potential) {
				tMap.put(aux.nameString(), f.t(aux));
			}
			tMap.put(x().constant().nameString(), f.t(x().constant()));
			for (AuxiliaryVariable aux : potential) {
				// Residual correlation is only defined for single-component variables;
				// multi-component ones are given 0.
				residualCorrMap.put(aux.nameString(),
						(aux.components().size() > 1) ? 0.0 : residual.value()
								.corr(aux));
			}
		}
	}

	/** set to constant fit parameter */
	protected void treatAsIndicatorModel() {
		r2.set(0.0);
		synchronized (this) {
			beta.elem("1").set(1.0);
		}
		for (AuxiliaryVariable aux : potential) {
			tMap.put(aux.nameString(), 0.0);
		}
		for (AuxiliaryVariable aux : potential) {
			residualCorrMap.put(aux.nameString(), 0.0);
		}
	}

	/**
	 * Gets the r squared statistic for the regression.
	 * 
	 * @return the r squared statistic
	 */
	public double r2() {
		// R squared is computed lazily on first request, and is 0 when the model is not valid.
		if (r2.get() == null) {
			if (this.isValid())
				r2.set(r2Calculated());
			else
				r2.set(0.0);
		}
		return r2.get();
	}

	/**
	 * Gets the F statistic for the regression.
	 * 
	 * @return the F statistic.
	 */
	public TestStatisticsF fAll() {
		return fAll.get();
	}

	// ///////// Listener Interactions
	public void delete() {
	}

	public void became_obsolete() {
		ListenerSet.remove_everywhere(this);
		ListenerSet.remove_everywhere(yListener);
		listeners().clear();
		context.set(null);
	}

	// //////// Internal
	private void calculateFit(boolean store, boolean calculateT) {
		// The model is marked invalid before any work, so a fit that fails or exits early leaves
		// it invalid.
		valid.set(false);
		r2.set(null);
		if (!preConditionsHold()) {
			return;
		}
		if (calculateT && store) {
			// startUpdate and endUpdate are paired under the same condition, so the finally block
			// always closes an opened update.
			startUpdate();
		}
		boolean interrupted = false;
		try {
			synchronized (this) {
				// Beta is swapped for a copy under the lock, so readers holding the old Beta do
				// not see a half-updated one.
				beta = beta.copy();// only change for an update
			}
			EstimationAlgorithm algorithm = createAlgorithm();
			// Blocks until the algorithm completes. Its failures arrive as checked exceptions and
			// are reported below.
			algorithm.start().get();
			algorithm.clear();
			valid.set(true);
			context.set(new ModelContext((PopulationIF) population, sample));
			if (calculateT) {
				this.calculateTableValues();
				if (store) {
					storeResults();
				}
			}
		} catch (RuntimeException exr) {
			// Runtime exceptions propagate unchanged. The finally block still notifies listeners
			// and ends the update.
			throw exr;
		} catch (InterruptedException exi) {
			interrupted = true;
			// When interrupted, listeners are not notified and singularity is not checked. The
			// thread's interrupt status is not restored.
			return;
		} catch (Exception ex) {
			valid.set(false);
			reportException(ex, store);
			return;
		} finally {
			// Listeners are notified after an error as well, but only when results are stored.
			if (!interrupted && store) {
				listeners.changed(this);
				checkSingularity();
			}
			if (calculateT && store) {
				endUpdate();
			}
		}
	}

	public abstract void checkSingularity();

	/**
	 * Gets the string representation of this.
	 */
	public String toString() {
		return (y() != null) && (y().actor() != null) && (x != null) ? y()
				.actor().nameString()
				+ "=f(" + x.toString() + ")" : "null regression model";
	}

	// ////////// TC interface
	public void add(final TargetedCommand command) {
		commands.add(command);
	}

	public void add(final Expectation expectation) {
		expectations.add(expectation);
	}

	public TargetedCommands commands() {
		return commands;
	}

	public Expectations expectations() {
		return expectations;
	}

	public String nameString() {
		return name.toShortString();
	}

	public void setName(final String string) {
		name.set(string);
	}

	public synchronized ModelContext context() {
		if (context.get() == null) {
			context.set(new ModelContext(population, sample));
		}
		return context.get();
	}

	public ModelResultsIF fixedPart() {
		return results();
	}

	// ///////// inner classes
	private class ResponseListener implements RoleListener<BaseVec> {
		public void newActor(RoleIF<BaseVec> role) {
			if (listeners != null) {
				listeners.changed(Regression.this);
			}
		}
	}

	/**
	 * {@link ModelIF#x()}
	 * @see #xVariables()
	 */
	public java.util.Set<AuxiliaryVariable> getX() {
		return x.getX();
	}

	/**
	 * @see talratia.models.ModelIF#listeners()
	 */
	@Override
	public ListenerContainer<ModelListener> listeners() {
		return (ListenerContainer<ModelListener>) listeners;
	}

	/**
	 * The name of this regression model.
	 * 
	 * @return {@link MutableName}
	 */
	public MutableName name() {
		return name;
	}

	/**
	 * @see talratia.models.ModelIF#contains(java.lang.String)
	 */
	@Override
	public boolean contains(String xvar) {
		boolean found = false;
		for (AuxiliaryVariable aux : x) {
			// Compares by name over all x variables without stopping at the first match.
			found |= aux.nameString().equals(xvar);
		}
		return found;
	}

	/**
	 * @see TContainer#t(AuxiliaryVariable)
	 */
	@Override
	public double t(AuxiliaryVariable aux) {
		return (tMap.get(aux.nameString()) == null) ? 0.0 : tMap.get(aux
				.nameString());
	}

	/**
	 * Number of x variables
	 * 
	 * @return
	 */
	public int size() {
		return x.size();
	}

	/**
	 * Add aux variable to model.
	 * @param aux
	 * @return
	 */
	@Override
	public boolean add(AuxiliaryVariable aux) {
		boolean added = x().add(aux);
		calculateFit();
		// The containment check runs only for one-dimensional variables.
		if (aux.dim() == 1)
			PostCondition.checkR(contains(aux), "Not contained");
		return added;
	}

	public boolean remove(AuxiliaryVariable aux) {
		boolean removed = x().remove(aux);
		calculateFit();
		PostCondition.checkR(!contains(aux), "Still contained");
		return removed;
	}

	public boolean changeX(List<AuxiliaryVariable> aux) {
		x.clear();
		boolean added = x.addAll(aux);
		calculateFit();
		return added;
	}

	/**
	 * Test if this model contains aux variable
	 * @param aux variable to test
	 * @return boolean if aux variable is contained as an x variable
	 */
	public boolean contains(AuxiliaryVariable aux) {
		return x().contains(aux.nameString());
	}

	/**
	 * Extraneous x variable which are not necessarily part of the regression
	 * model
	 * 
	 * @return
	 */
	public final List<AuxiliaryVariable> potential() {
		return potential;
	}

	/**
	 * @see ResidualContainer#residualCorr(AuxiliaryVariable)
	 */
	@Override
	public double residualCorr(AuxiliaryVariable aux) {
		// A null variable gives NaN, and a known variable without a stored value gives 0.
		double val = Double.NaN;
		if (aux != null) {
			Double value = residualCorrMap.get(aux.nameString());
			val = (value == null) ? 0.0 : value;
		}
		return val;
	}

	public final CrossProductSet crossProducts() {
		return crossProducts;
	}

	protected void updatePotentialX() {
		// Replaces the potential list with variables taken from the data, then refits.
		synchronized (potential) {
			potential.clear();
			potential.addAll(new XListFromData());
		}
		calculateFit();
	}

	public AuxiliaryVariable x(String name) {
		return new Finder<AuxiliaryVariable>(xVariables())
				.findUniqueNamed(name);
	}

	private void reportException(Exception ex, boolean store) {
		// Only the direct cause is examined for a singular matrix. Nothing is logged when store is
		// false.
		Throwable cause = ex.getCause();
		if (store) {
			if (cause instanceof SingularException) {
				ErrorLogger
						.log(
								"Singular Matrix Error",
								new DomException(
										"X matrix (nearly) singular",
										new Cause(
												"Some x variables are probably linearly dependent or nearly constant."),
										new Hint(
												"Remove some of the x variables")));
			} else {
				ErrorLogger.log("Error in Model Fitting", new DomException(
						"Model Fit Error", new Hint("Check your x variables.")));
			}
		}
	}
}
