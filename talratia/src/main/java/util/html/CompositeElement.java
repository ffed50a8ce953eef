package util.html;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This class represents a sequence of elements which are kept together as one element, for
 * instance a text with its subscript. A line break never falls inside a composite element.
 */
public class CompositeElement implements CodeElement
{
	/**
	 * The non-null parts of the element, in order.
	 */
	private final List<CodeElement> contents;

	/**
	 * The version ID is needed by the Java serialization mechanism.
	 */
	private static final long serialVersionUID = 2007010607;

	/**
	 * Constructor.
	 * @param elements the non-null parts of the composite, in order.
	 */
	public CompositeElement(CodeElement... elements){contents = new ArrayList<CodeElement>(Arrays.asList(elements));}

	/**
	 * Access the parts of the composite.
	 * @return a non-null unmodifiable list of the parts, in order.
	 */
	public List<CodeElement> contents(){return Collections.unmodifiableList(contents);}

	/**
	 * The HTML code of the composite is the code of its parts joined.
	 */
	@Override
	public String toString()
	{
		// Parts are joined in order with no separator.
		StringBuilder builder = new StringBuilder();
		for (CodeElement elem : contents)
			builder.append(elem.toString());
		return builder.toString();
	}

	/**
	 * The display length is the sum of the lengths of the parts.
	 */
	@Override
	public int length()
	{
		// An empty composite has length 0.
		int sum = 0;
		for (CodeElement elem : contents)
			sum += elem.length();
		return sum;
	}

	/**
	 * {@inheritDoc}
	 * The composite breaks the line if one of its parts does.
	 */
	@Override
	public boolean breaksLine()
	{
		// Every part is visited even after one breaks the line; an empty composite never breaks.
		boolean breaks = false;
		for (CodeElement elem : contents)
			breaks |= elem.breaksLine();
		return breaks;
	}

	/**
	 * The text version is the text version of the parts joined.
	 */
	@Override
	public String asText()
	{
		StringBuilder builder = new StringBuilder();
		for (CodeElement elem : contents)
			builder.append(elem.asText());
		return builder.toString();
	}

	/**
	 * Return <b>true</b> if the argument is a composite element of the same class with equal parts
	 * in the same order.
	 */
	@Override
	public boolean equals(Object arg)
	{
		boolean equals = this == arg;
		if (!equals)
		{
			// Exact class match, so a subclass with the same parts is not equal. Parts are
			// compared in order through List.equals.
			if (arg != null && arg.getClass() == getClass())
				equals = CompositeElement.class.cast(arg).contents.equals(contents);
			else
				equals = false;
		}
		return equals;
	}

	/**
	 * Hash of the list of parts, consistent with equals, which compares the same lists.
	 */
	@Override
	public int hashCode(){return contents.hashCode();}
}
