package util.lists;

import java.util.List;

/**
 * Cycles through the elements of a list: after the last element the first one comes again.
 */
public class Ring<T>
{
	/**
	 * The non-null elements to cycle through.
	 */
	private final List<T> elements;
	/**
	 * The position of the element that {@link #next()} returns.
	 */
	private int position;

	/**
	 * Constructor.
	 * @param elements the non-null list of elements, in the order they are returned.
	 */
	public Ring(List<T> elements)
	{
		this.elements = elements;
		position = 0;
	}

	/**
	 * Return the next element, starting with the first one and going back to it after the last.
	 * For a list (a, b), the calls return a, b, a, b, ...
	 * @return the next element.
	 */
	public T next()
	{
		// An empty list throws here, before the modulo could divide by zero.
		T element = elements.get(position);
		// For three elements position runs 0, 1, 2, 0, ...
		position = (position + 1) % elements.size();
		return element;
	}
}
