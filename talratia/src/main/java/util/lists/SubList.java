package util.lists;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * A list holding a copy of the elements of a source list, from which the elements meeting a
 * condition can be selected. The source is never changed, so it may be unmodifiable.
 */
public class SubList<T> extends AbstractList<T>
{
	/**
	 * The elements, in the order of the source.
	 */
	private final List<T> elements;

	/**
	 * Constructor.
	 * @param source the non-null list whose elements are copied.
	 */
	public SubList(List<T> source){elements = new ArrayList<T>(source);}

	/**
	 * Select the elements accepted by a condition.
	 * @param condition the non-null condition.
	 * @return a new list with the accepted elements, in their order in this list.
	 */
	public SubList<T> use(Acceptable<? super T> condition)
	{
		// Nulls and duplicates are kept or dropped as the condition decides, in the order of this
		// list.
		List<T> accepted = new ArrayList<T>();
		for (T element : elements)
			if (condition.accept(element))
				accepted.add(element);
		// The constructor copies the accepted list once more, so the result shares no list with
		// this one.
		return new SubList<T>(accepted);
	}

	@Override
	public T get(int index){return elements.get(index);}

	@Override
	public int size(){return elements.size();}
}
