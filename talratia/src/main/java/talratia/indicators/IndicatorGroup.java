/*
 * Wraps a classifier's class assignments on a dataset as a group of 0/1 indicator vectors, one for
 * each class that occurs in the data. The group names itself first and then creates each
 * ClassIndicator over a shared row-to-class index vector. Indicators fall back on the group's name
 * when their own label is too long. Regression code gets matching auxiliary variables through x(),
 * and delete removes the indicators and the group from a dataset by name.
 */
package talratia.indicators;

import talratia.classes.ClassDef;
import talratia.classification.ClassVariable;
import talratia.classification.Classifier;
import talratia.data.CompositeVariable;
import talratia.data.DatasetIF;
import talratia.regression.AuxiliaryVariable;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

import matrix.BaseVec;
import matrix.IVec;
import matrix.Vec;

import util.contract.PreCondition;
import util.reflection.StrongReference;
import util.strings.ListSentence;

/**
 * Variables obtained from a classifier by indicator transformation.
 */
public class IndicatorGroup extends ClassVariable implements CompositeVariable
{
	private final Classifier clf;
	private final StrongReference<DatasetIF> data;
	private final List<ClassIndicator> indicators;

	public IndicatorGroup(Classifier clf, DatasetIF data)
	{
		super(clf, data);
		PreCondition.notNull("arg", clf, data);
		this.clf = clf;
		this.data=new StrongReference<>(data);
		indicators = new ArrayList<>();
		// A separate ClassVariable supplies the row class indices and the classes present in the
		// data, so classes with no rows get no indicator.
		ClassVariable cv=new ClassVariable(clf, data);
		IVec indices=cv.indices();
		SortedSet<ClassDef> classes=cv.classesInData();
		// Must come before the loop, because a ClassIndicator whose label is too long takes its
		// name from this group's name.
		setName(defaultName());
		// Indicators follow the sorted set's order of classes.
		for(ClassDef cls: classes)
		{
			ClassIndicator indicator=new ClassIndicator(this, indices, cls);
			indicator.setName(indicator.defaultName());
			indicators.add(indicator);
		}
	}

	public final String defaultName()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("I(");
		builder.append(new ListSentence(clf.variables()).by("name").comma(",").toString());
		builder.append(")");
		return builder.toString();
	}

	public Classifier classifier()
	{
		return clf;
	}

	public List<ClassIndicator> indicators()
	{
		// Returns a copy, so callers cannot change the group's own list.
		return new ArrayList<>(indicators);
	}

	/**
	 * Creates a list of independent variables for regression models,
	 * based on current indicator list.
	 * @return the list.
	 */
	public List<AuxiliaryVariable> x()
	{
		List<AuxiliaryVariable> list = new ArrayList<>();
		// Each auxiliary variable refers to the stored dataset and to the indicator's current
		// name.
		for (ClassIndicator ind: indicators())
			list.add(new AuxiliaryVariable(data.get(), ind.nameString()));
		return list;
	}

	@Override
	public List<BaseVec> components()
	{
		List<BaseVec> list=new ArrayList<>();
		list.addAll(indicators);
		return list;
	}

	public boolean contains(ClassIndicator indicator)
	{
		// Uses ClassIndicator.equals, so only indicators built on this same group object can
		// match.
		return indicators.contains(indicator);
	}

	public boolean delete(DatasetIF data)
	{
		// Removes each indicator by name from the given dataset, then the group itself, and always
		// reports success.
		for(ClassIndicator indicator: indicators)
			data.remove(indicator.nameString());
		data.remove(nameString());
		return true;
	}

	@Override
	public Vec toVec()
	{
		// Copies the current element values into a new plain Vec detached from this variable; the
		// local array shadows the data field.
		double[] data=new double[dim()];
		for(int k=0; k<dim();k++)
			data[k]=elem(k);
		return Vec.create(data);
	}
}
