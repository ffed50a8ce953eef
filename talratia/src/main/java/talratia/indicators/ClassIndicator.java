/*
 * Represents one class of a classifier as a 0/1 vector over the data rows: an entry is 1 where the
 * row's class index equals this class's index. IndicatorGroup builds it, supplying the
 * row-to-class index vector it shares with its other indicators. When the readable label gets too
 * long, the group's name is used instead. Row positions holding 1 are cached once, so adding a
 * multiple of the vector to an array touches only those rows.
 */
package talratia.indicators;

import talratia.classes.ClassDef;
import talratia.data.DatasetIF;
import talratia.exception.ErrorLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import matrix.BVec;
import matrix.IVec;
import matrix.Vec;
import matrix.VectorIF;

import util.concurrent.Immutable;
import util.contract.PostCondition;
import util.contract.PreCondition;

/**
 * Boolean indicator of a class in categorical classification.
 */
public class ClassIndicator extends Vec
{
	private final IndicatorGroup group;
	/**
	 * Class index of each row, shared with the group's other indicators.
	 */
	private final IVec indices;
	@Immutable
	private final List<Integer> in;
	private final int index;
	private final ClassDef cls;
	private final static int MAXNAME=40;

	public ClassIndicator(IndicatorGroup group, IVec indices, ClassDef cls)
	{
		super(indices.dim());
		PreCondition.notNull("arg", group, indices);
		this.group=group;
		this.indices=indices;
		this.cls=cls;
		index=cls.index();
		List<Integer> includes=new ArrayList<>();
		// Needs indices and index assigned above, since elem reads both.
		for(int k=0; k<dim(); k++)
			if(elem(k)==1)
				includes.add(k);
		in=Collections.unmodifiableList(includes);
		setName(defaultName());
		PostCondition.checkR(nameString().equals(name().toShortString()), "name");
	}

	/**
	 * Example: variables age and sex with class label A give "I(age x sex = A)". A name over 40
	 * characters is replaced by the group's name and the one-based class index, such as
	 * groupName[3] for index 2.
	 */
	public final String defaultName()
	{
		StringBuilder builder=new StringBuilder();
		builder.append("I(");
		List<String> variableNames=new ArrayList<>();
		for(VectorIF vec: group.classifier().variables())
			variableNames.add(vec.name().toShortString());
		Iterator<String> iterator=variableNames.iterator();
		while(iterator.hasNext())
		{
			builder.append(iterator.next());
			if(iterator.hasNext())
				builder.append(" x ");
		}
		builder.append(" = ");
		builder.append(cls.label());
		builder.append(")");
		if(builder.length()>MAXNAME)
		{
			builder.setLength(0);
			builder.append(group.nameString());
			builder.append("[");
			builder.append(index+1);
			builder.append("]");
		}
		return builder.toString();
	}

	public IndicatorGroup group()
	{
		return group;
	}

	@Override
	public Vec t()
	{
		// Returns a rotated copy; this indicator keeps its orientation.
		ClassIndicator t=new ClassIndicator(group, indices, cls);
		t.rotate();
		return t;
	}

	public final double elem(int k)
	{
		// Example: with row class indices (2, 0, 2) and index 2, the vector is (1, 0, 1).
		return indices.elem(k) == index?1:0;
	}

	@Override
	public Vec toVec()
	{
		return this;
	}

	@Override
	public boolean equals(Object arg)
	{
		boolean equals=this == arg;
		if(!equals)
		{
			// Requires the exact same class, the very same group object, equal index contents, an
			// equal index and equal class definitions.
			if(arg!=null&&arg.getClass()==getClass())
			{
				ClassIndicator argv=(ClassIndicator) arg;
				equals = group==argv.group&&indices.equalContents(argv.indices)
									&&index == argv.index && cls.equals(argv.cls);
			}
			else
				equals=false;
		}
		return equals;
	}

	public int hashCode()
	{
		return indices.dim()+index;
	}

	public BVec missing()
	{
		// Indicators have no missing values, so this is an all-false vector of the same length.
		return BVec.falsity(dim());
	}

	/**
	 * Always refuses and returns false after an INFO record; indicators leave the data only
	 * through their group's delete.
	 */
	public boolean delete(DatasetIF data)
	{
		StringBuilder builder = new StringBuilder();
		builder.append("<HTML> Single indicators cannot be removed from data.");
		ErrorLogger.get().log(Level.INFO, builder.toString());
		return false;
	}

	public int index()
	{
		return index;
	}

	@Override
	public void incrementArrayByProduct(double[] array, double b)
	{
		for(int elem: in)
			array[elem]+=b;
	}

	@Override
	public String toString()
	{
		return nameString();
	}

	public ClassDef classDef()
	{
		return cls;
	}
}
