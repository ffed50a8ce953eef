package util.html;

import java.util.Scanner;

/**
 * This class is responsible for transforming simple objects into a HTML code representation.
 * The replacement rules are
 * <ul>
 * <li><b>null value</b>: replaced by "."
 * <li><b>Double</b>: replaced by string <code>Double.toString(value)</code>. If the double is {@link Double#NaN}, "-" replaces the value.
 * <li><b>Boolean</b>: replaced by one of "yes" if the boolean has the value <b>true</b> or "no" if the boolean has the value <b>false</b>.
 * <li><b>Object</b>: replaced by <code>object.toString()</code>.
 * </ul>
 * The string resulting from the elements are checked for non-empty content; if no parsable token is encountered, a default String is returned.
 */

public class TextInterpretation
{
	/**
	 * The optional null instance for which the representation must be created.
	 */
	private final Object object;
	
	/**
	 * The default value is used whenever the string resulting from a transformation doesn't
	 * {@link Scanner#hasNext() have}  a token to {@link Scanner#next() get}.
	 */
	private final static String DEFAULT = ".";
	
	/**
	 * The missing value is the one returned for a null instance.
	 */
	private final static String MISSING = ".";
	
	/**
	 * The string returned when {@link Double#NaN} is reached.
	 */
	public final static String NAN_AS_STRING = "-";
	
	/**
	 * Constructor.
	 * @param object the object to transform into a HTML representation.
	 */
	public TextInterpretation(Object object){this.object = object;}
	
	@Override
	public String toString()
	{
		String value = DEFAULT;
		if (object == null)
			value = MISSING;
		else
		{			
			// Booleans become "yes" or "no" and NaN becomes "-"; other Doubles use
			// Double.toString, such as 2.5 giving "2.5".
			if (object instanceof Boolean)
				value = Boolean.class.cast(object) ? "yes" : "no";
			else if (object instanceof Double)
			{
				double doubleValue = Double.class.cast(object);
				if (Double.isNaN(doubleValue))
					value = NAN_AS_STRING;
				else
					value = Double.toString(doubleValue);
			}
			else
				value = object.toString();
		}
		// A value that is empty or only whitespace, such as an object whose toString is "  ", is
		// replaced by the default ".", so a table cell is never blank.
		if (!new Scanner(value).hasNext())
			value = DEFAULT;
		return value;
	}
}
