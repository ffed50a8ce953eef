package talratia.regression.modelgroups;

import talratia.classes.ClassDef;
import talratia.classification.Classifier;
import talratia.data.DatasetIF;
import talratia.data.role.PopulationIF;
import talratia.data.role.ResponseIF;
import talratia.data.role.SampleIF;
import talratia.regression.AuxiliaryVariable;
import talratia.regression.Constant;
import talratia.regression.InteractiveLinearRegression;
import talratia.regression.LinearRegression;
import talratia.regression.RegressionResultsIF;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import util.html.HtmlCode;

/**
 * Create a linear regression model, valid within a some model group. This
 * model is special in the way that it is pure, that is, it can't be
 * used to predict any values outside its model group.
 * <p>
 * Notice that if these models are to be compared to other models they
 * must be tweaked - we can't just take the standard results since the values
 * in the standard models, ESS ++ will not make sense, we should instead
 * calculate these values based on the new, extended values.
 */
public class ClassConstrainedLinearRegression
extends InteractiveLinearRegression
implements Serializable
{
	/** Classifier */
	private final Classifier classifier;

	/** Class */
	private final ClassDef cls;

	/** Serial id */
	public static final long serialVersionUID = 190308L;

	/**
	 * Regression with observations restricted to a class (subset). Observations
	 * are restricted to cls in ClassifierIF
	 * @param y Response
	 * @param base Base Model
	 * @param sample Sample
	 * @param population Population
	 * @param potential Potential (list) of aux-variables
	 * @param xlist Explanatory Aux-Variables
	 * @param clf Classifier
	 * @param cls Class
	 */
	protected ClassConstrainedLinearRegression(final ResponseIF y,
											   final LinearRegression base,
											   final SampleIF sample,
											   final PopulationIF population,
											   List<AuxiliaryVariable> potential,
											   final List<AuxiliaryVariable> xlist,
											   final Classifier clf,
											   final ClassDef cls)
	{
		super(y,
			  sample,
			  population,
			  xlist,
			  base.method().getClass(),
			  potential);
		this.classifier = clf;
		this.cls        = cls;

		/*
		 * We need to calculate cross-products for all potential x-variables
		 * or we will have problems when subsets of this object are created
		 */
		crossProducts().update(potential(), yVec());
		// The fit runs only after the cross-products are ready and classifier and cls are set.
		calculateFit();
	}

	/**
	 * Create sub-regression for the class constrained regression
	 * @param base Model being subset
	 * @param subset Subset from sample
	 * @param popSubset Pop subset
	 * @param clf Classifier
	 * @param cls ClassDef
	 * @return ClassConstrainedLinearRegression
	 */
	public static ClassConstrainedLinearRegression createSubset(final LinearRegression base,
																final List<Integer> subset,
																final List<Integer> popSubset,
																final Classifier clf,
																final ClassDef cls)
	{
		PopulationIF population = base.population().subset(popSubset);
		SampleIF sample = base.sample().subset(subset, population);
		ResponseIF y = base.y().subset(sample);

		// Explanatory and potential variables are cut to the same subset rows, so their dimensions
		// agree with the subset sample.
		List<AuxiliaryVariable> xlist = subX(base, sample.actor(), base.xVariables(), subset);

		return new ClassConstrainedLinearRegression(y,
											   base,
											   sample,
											   population,
											   subX(base, sample.actor(), base.potential(), subset),
											   xlist,
											   clf,
											   cls);
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object arg)
	{
		boolean equals = this == arg;
		if ( equals == false ){
			if ( arg != null && arg.getClass() == this.getClass() ){
				ClassConstrainedLinearRegression argv = (ClassConstrainedLinearRegression)arg;
				// The classifier is not compared, so two models that differ only in classifier are
				// equal.
				equals = super.equals(argv) && Objects.equals(argv.cls, cls);
			} else {
				equals = false;
			}
		}

		return equals;
	}

	/** Hash code */
	@Override
	public int hashCode()
	{
		// A constant hash stays consistent with equals whatever fields super.equals compares, at
		// the cost of every instance landing in the same hash bucket.
		return 0; // Constant hash
	}

	/** Crop x vars */
	protected static List<AuxiliaryVariable> subX(final LinearRegression base,
												  final DatasetIF data,
												  final List<AuxiliaryVariable> x,
												  final List<Integer> subset)
	{
		List<AuxiliaryVariable> list = new ArrayList<AuxiliaryVariable>();
		for ( AuxiliaryVariable aux:x ){
			// Constants are not subset here; a fresh constant sized to the new data is added below
			// if the base had one.
			if  ( aux.isConstant() == false ){
				AuxiliaryVariable sub = aux.subset(data, subset);
				list.add(sub);
			}
		}

		// This checks the base's own X, not the list passed in, so a constant is added even when x
		// held none.
		if ( base.x().hasConstant() ){
			list.add(new Constant(data.dim()));		// Constants doesn't transform well
		}
		// This uses natural ordering, unlike X, which sorts with AuxComparator or NameComparator.
		Collections.sort(list);
		return list;
	}

	/**
	 * @see talratia.regression.InteractiveLinearRegression#validityClassification()
	 */
	@Override
	public Classifier validityClassification()
	{
		return classifier;
	}

	/**
	 * @see talratia.regression.InteractiveLinearRegression#validityClass()
	 */
	@Override
	public ClassDef validityClass()
	{
		return cls;
	}

	/**
	 * Results are not stored for these special models.
	 */
	@Override
    protected void storeResults()
	{
	}

	/**
	 * Title
	 */
	@Override
	public HtmlCode title()
	{
		HtmlCode title = new HtmlCode();
		title.text("Linear Regression Model of ").text(y().actor().nameString());
		if ( cls != null ){
			title.text(" in model group ").text(cls.label());
		}
		return title;
	}

	/** Description */
	@Override
	public HtmlCode tableDescription()
	{
		HtmlCode retValue = new HtmlCode();
		if ( cls != null && classifier != null){
			StringBuilder str = new StringBuilder();
			for ( Iterator<ClassDef> iterator = cls.classes().iterator(); iterator.hasNext(); ){
				str.append( iterator.next().toString() );
				if ( iterator.hasNext() ){
					str.append(", ");
				}
			}
			retValue.text(
					"Model applies in model group " + cls.label() +
					" (" +  str.toString() + ")" +
					" defined by " + classifier.name().toShortString() ).br();
		}
		retValue.append(super.tableDescription());
		return retValue;
	}

	/**
	 * @see talratia.regression.LinearRegression#results()
	 */
	@Override
	public RegressionResultsIF results()
	{
		return new LinearRegression.Results(this);
	}
}
