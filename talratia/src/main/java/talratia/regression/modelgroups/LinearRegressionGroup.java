/*
 * Fits one linear regression per class of a classifier and stitches the per-class results back
 * into whole-sample vectors. The constructor splits sample and population row indices by class
 * through two ClassVariable objects. It creates a SubsetLinearRegression for each class, wraps it
 * in a ModelGroup, and records it in three maps keyed by class and by group. fit and errorCov walk
 * those maps and scatter each group's vector into the positions given by the stored sample
 * indices. The nested Results copies the maps so that estimation can choose which groups cover a
 * domain, wrapping group models in ExtendedLinearRegression when a domain only overlaps them.
 */
package talratia.regression.modelgroups;

import talratia.Main;
import talratia.classes.ClassDef;
import talratia.classification.ClassVariable;
import talratia.classification.Classifier;
import talratia.data.DatasetIF;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainIF;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;
import talratia.models.ModelResultsIF;
import talratia.parameters.Beta;
import talratia.parameters.Sigma2;
import talratia.regression.AuxiliaryVariable;
import talratia.regression.InteractiveLinearRegression;
import talratia.regression.LinearRegression;
import talratia.regression.Regression;
import talratia.regression.RegressionResultsIF;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import matrix.DiagonalMatrix;
import matrix.Matrix;
import matrix.Vec;

import util.concurrent.Background;
import util.concurrent.GuardedBy;
import util.contract.Invariance;
import util.contract.N0;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.html.HtmlCode;
import util.patterns.HolderProxy;

/***************************************************************
 * Model group is a general concept. It is combination of
 * 1) a classification (classifier)
 * 2) model fitted separately in each of the classes 
 * <p>
 * Current implementation supports just linear regression models
 */

public class LinearRegressionGroup 
extends LinearRegression
implements Serializable, Gui {
	
	@N0  private final Classifier clf;
	@N0  private final LinearRegression base;                                // base model to be separately fitted in model groups
	/**
	 * The index lists are stored in the order that fit and errorCov assume for the group model's
	 * vectors: element k of a group vector goes to row subsets.get(cls).get(k).
	 */
	@N0  @GuardedBy("this") private final ConcurrentHashMap<ClassDef, List<Integer>> subsets; // observations of models vs. class def
	@N0  @GuardedBy("this") private final ConcurrentHashMap<ClassDef, ModelGroup> groups;      // model groups vs class def
	/**
	 * Keyed by ModelGroup, whose hashCode and equals use its sample and class, so a group rebuilt
	 * over the same sample and class finds the same model.
	 */
	@N0  @GuardedBy("this") private final ConcurrentHashMap<ModelGroup, InteractiveLinearRegression> models; // models vs. model group

	private transient GridBag grid;
	private final transient Invariance invariance;
	public static final long serialVersionUID = 190308L;
	
	///////////////////////////////////////////////////////////////////
	
	  public LinearRegressionGroup
	  (Classifier classifier, LinearRegression base) {
    // The parent regression is built from the base model's sample, population, auxiliaries and
    // fitting-method class, so yVec() and xVariables() here match the base model.
    super(base.sample(), base.population(), base.xVariables(), 
    		  base.method().getClass(), false);
		setPotential(base.potential());
		
		this.base = base;
		this.clf = classifier;
		
		// This check runs only after super and the field assignments. A null classifier is logged,
		// and construction is aborted with DontContinueException.
		if (clf == null) {
		  ErrorLogger.log("Classification not selected yet");
			throw new DontContinueException();
		}
		
		// Separate class variables over sample data and population data give each group model row
		// subsets for the same class on both sides.
		ClassVariable cvSample = new ClassVariable
			(clf, base.context().sample().actor());  
		ClassVariable cvPop = new ClassVariable
		  (clf, base.context().population().actor());
		
		groups = new ConcurrentHashMap<ClassDef, ModelGroup>();
		models = new ConcurrentHashMap<ModelGroup, InteractiveLinearRegression>();
		subsets = new ConcurrentHashMap<ClassDef, List<Integer>>();
		
		// One group per class: the sample rows are kept for later scattering, the population rows
		// go only into the subset model, and each model's table is enabled as it is created.
		for (ClassDef cls : clf.classes()) {
			List<Integer> subset = cvSample.indices(cls);
			subsets.put(cls,  subset);
			List<Integer> popSubset = cvPop.indices(cls);
			InteractiveLinearRegression model = SubsetLinearRegression.create
			(base, subset, popSubset, clf, cls);
			ModelGroup group = new ModelGroup(model);
			groups.put(cls, group );
			models.put(group, model);
			model.table().enable();
		}

		// Created last, after every final field and map has been filled.
		invariance = new Invariance(this);
	}
	
	///////////////////////////////////////////////////////////////////

  @Override
  public boolean equals(Object arg) {
    // Equality compares parent state, base model and classifier only; the three maps are not
    // compared.
    boolean equals = this == arg;
    if (!equals) {
      if (arg == null || arg.getClass() != getClass())
        equals = false;
      else {
        LinearRegressionGroup other = (LinearRegressionGroup) arg;
        equals = super.equals(other) && other.base.equals(base)
            && other.clf.equals(clf);
      }
    }
    return equals;
  }

  @Override
  public int hashCode() {
    // A constant hash stays consistent with equals whatever the compared fields hold.
    return 0;
  }
	
	///////////////////////////////////////////////////////////////////
	
	public ModelGroup group(ClassDef cls) {return groups.get(cls);}
	
	public InteractiveLinearRegression groupModel(ModelGroup group) {
		return models.get(group);
	}
	
	///////////////////////////////////////////////////////////////////
	
	public void enable() {
		// Groups are looked up through the classifier's classes, so this depends on the maps still
		// holding every class; clear() removes them.
		for (ClassDef cls : clf.classes())
			models.get(groups.get(cls)).table().enable();
	}
	
	///////////////////////////////////////////////////////////////////
	
	public void clear() {
		// After this, fit returns an all-zero vector of length yVec().dim(), because no class keys
		// remain.
		subsets.clear(); groups.clear(); models.clear();
	}
	
	///////////////////////////////////////////////////////////////////
	
	@Override
	synchronized public GridBag gui() {
	  // The grid is built once, on first request, under this object's lock, and then reused.
	  if (grid == null)
	    grid = new GridFactory(new GuiBuilder()).create();
	  return grid;
	}
	
	private class GuiBuilder implements GridBuilder {
	  
	  @Override
	  public void build(GridBag grid) {
	    // Only group models that implement Gui add a panel; all others are skipped.
	    for (ClassDef cls : clf.classes()) {
	      ModelResultsIF model = groups.get(cls).model();
	      if (model instanceof Gui)
	        grid.add(((Gui) model).gui());
	    }
	  }
	}
	
	///////////////////////////////////////////////////////////////////

	public LinearRegression base() { return base; }

	@Override
	public Vec fit() {return fit(null);}
	
	@Override
	public Vec fit(Beta beta) {
		// Sized to the whole y vector; rows that belong to no stored subset keep 0.0.
		double[] fit = new double[yVec().dim()];
		// Covers a call made before the constructor has assigned groups; the result is then all
		// zeros.
		if (groups != null) {
			for (ClassDef cls : groups.keySet())  {
				Regression model = models.get(groups.get(cls));
				// Example: subsets A=[0,2] and B=[1] with group fits A=(5,7) and B=(6) give the
				// whole vector (5,6,7). A non-null beta is passed to every group model in place of
				// its own estimate.
				Vec gfit = beta == null ? model.fit() : model.fit(beta); 
				int k = 0;
				for (Integer i : subsets.get(cls)) 
					fit[i] = gfit.elem(k++);
			}
		}
		return Vec.create(fit);
	}
	
	///////////////////////////////////////////////////////////////////
	
	public void titleSourceChanged() {
		// Tables are notified later on a background task, not on the calling thread.
		Background.invokeLater(new Runnable() {
			@Override
			public void run() {
				for (ModelGroup group : groups()) {
					if (models.get(group) instanceof InteractiveLinearRegression) 
						((InteractiveLinearRegression)
							InteractiveLinearRegression.class.cast(models.get(group))).
								table().titleSourceChanged();
				}
			}
		});
	}

	@Override
	public double fitAt(Vec x) {
		// No single-point fit is given for the group as a whole.
		return Double.NaN;
	}

	@Override
	public Sigma2 sigma2() { return super.sigma2(); }
	
	public Matrix errorCov() {
		// Only the diagonal of each group's error covariance is kept. The result has zero
		// off-diagonal terms and zero variance for rows in no subset.
		double[] var = new double[yVec().dim()];
		for (ClassDef cls : groups.keySet()) {
			Vec groupVar = groups.get(cls).model().errorCov().diagonal();
			int k = 0;
			for (Integer obs : subsets.get(cls)) 
				var[obs] = groupVar.elem(k++);
		}
		return DiagonalMatrix.create(var);
	}
	
	///////////////////////////////////////////////////////////////////
	
	public Collection<ModelGroup> groups() { 
		// This is a view of the live map values, so it reflects later changes such as clear().
		return groups.values();
	}
	
	///////////////////////////////////////////////////////////////////
		
	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public String toString() {
		String retValue = super.toString();
		retValue += " Model groups based on " + clf.toString();
		return retValue;
	}
	
	@Override
	public LinearRegression copy() { return this; }
	
	@Override
	public HtmlCode description() {
		HtmlCode code = new HtmlCode();
		code.bold("Linear fixed effects regression models ");
		code.bold(name().toCode()).br();
		code.text("Models were fitted separately in model groups defined by " + clf.name() + ". ");
		code.br().text("Auxiliary variables: ");
		for (AuxiliaryVariable x : xVariables())
		    code.sp().text(x.nameString());
		code.text(".");
		code.br().text("Models were fitted by ").text(method().toString()).text(". ");
		code.linebreak(65, Main.frame());
		return code;
	}
	
    @Override
    public RegressionResultsIF results() { return new Results(this); }
    
    /*****************************************************************************
     * Results interface based on storage of model group parameters
     */
    
	public static class Results extends LinearRegression.Results {  
		
		public Results(LinearRegressionGroup model) {
			super(model); 
			// Copies taken at construction keep these results fixed if the model's maps are later
			// cleared or changed.
			groups = Collections.
				unmodifiableMap(new HashMap<ClassDef, ModelGroup>(model.groups));
			groupModels = Collections.
        unmodifiableMap(new HashMap<ModelGroup, LinearRegression>(model.models));
		}
		
		private final Map<ClassDef, ModelGroup> groups;
		private final Map<ModelGroup, LinearRegression> groupModels;
		
		///////////////////////////////////////////////////////////////////
		
		@Override
		public Collection<ModelGroup> groupsCovering
		(DomainIF domain, DomainDefinition domains, HolderProxy<Boolean> extended) {
		  
			// Each group is sorted by its class relative to the domain: equal classes go straight
			// to the result, classes inside the domain are candidates for exact coverage, and
			// overlapping classes are kept as intersectors.
			ClassDef domainCls = domain.classDef();
			List<ModelGroup> subList = new ArrayList<ModelGroup>();
			List<ModelGroup> intersectors = new ArrayList<ModelGroup>();
			List<ModelGroup> list = new ArrayList<ModelGroup>();
			DatasetIF population = context().population().actor();
			List<Integer> included = new ArrayList<Integer>();
			
			for (Map.Entry<ClassDef, ModelGroup> entry : groups.entrySet()) {
			  
				ClassDef group_cls = entry.getKey();
				ModelGroup group = entry.getValue();
				
				if (domainCls.equals(group_cls)) list.add(entry.getValue());
				else if (domainCls.isSupersetOf(group_cls, population)) {
					subList.add(group);
					intersectors.add(group);
					// The population rows of every group inside the domain are collected to test
					// whether together they cover the domain.
					included.addAll(group_cls.observationsInData(population));
				}
				else if (domainCls.intersects(group_cls, population))
					intersectors.add(group);
			}
			
			// Stays false unless group models must be extended to the domain below.
			extended.set(false);
			
			// Example: a domain spanning classes A and B, with groups A and B, is fully covered,
			// so both groups are returned. Otherwise, a valid population-domain set with exactly
			// one overlapping group that contains the domain returns that group alone.
			if (subList.size() > 0
					&& included.containsAll(domain.forData(population).observations())) {
				///// Domain is a superset of some model groups whose union covers the whole domain
				list.addAll(subList);
			}
			else if (domains.populationDomains().valid() && intersectors.size() == 1
					&& intersectors.get(0).isSupersetOf(domainCls, population))
			  list.addAll(intersectors);
			else {
				/////// domain is intersected but not covered by the model groups
				if (intersectors.size() > 0) {
					// Each overlapping group model is re-expressed over the domain as an
					// ExtendedLinearRegression in a new ModelGroup, and the caller is told through
					// extended.
					for (ModelGroup group : intersectors) {
						ExtendedLinearRegression gModel = 
								new ExtendedLinearRegression(domain, groupModels.get(group));
						list.add(new ModelGroup(gModel));
					}
					extended.set(true);
				}
				else if (list.isEmpty()) {
          // With no matching or overlapping group there is nothing to estimate from, so the error
          // is logged and processing stops.
          ErrorLogger.get();
          ErrorLogger.log("Model groups cannot be used");
					throw new DontContinueException();
				}
			}
		
			return list;
	    }
	
		@Override
		public Collection<ModelGroup> extendedGroupsCovering
		(DomainIF domain, DomainDefinition domains) {
		  
			// Unlike groupsCovering, any overlapping class is extended, even when it contains the
			// domain. No error is raised, so a domain matching nothing yields an empty list.
			ClassDef domainCls = domain.classDef();
			List<ModelGroup> list = new ArrayList<ModelGroup>();
			DatasetIF population = context().population().actor();
			for (Map.Entry<ClassDef, ModelGroup> entry : groups.entrySet()) {
				ClassDef cls = entry.getKey();
				ModelGroup group = entry.getValue();
				if (domainCls.equals(cls)) list.add(group);
				else if (domainCls.intersects(cls, population)) {
					ExtendedLinearRegression gModel = 
						new ExtendedLinearRegression(domain, groupModels.get(group));
					list.add(new ModelGroup(gModel));
				}
			}
			return list;
	    }
	}
	
	///////////////////////////////////////////////////////////////////////
	
	public List<ModelGroup> singularModels() {
	  // Iteration follows the map's key order, so the order of the returned groups is not fixed.
	  List<ModelGroup> singulars = new ArrayList<ModelGroup>();
	  for (ModelGroup group : models.keySet()) {
	    if (group.model().singular()) singulars.add(group);
	  }
	  return singulars;
	}
	
} // class LinearRegressionGroup
