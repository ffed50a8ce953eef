package util.html;

/**
 * This HTML element explicitly specifies a <strong>fixed</strong> line break
 * in the text. In some cases, HTML code can be broken down due to line length
 * constraints.
 */
public class LineBreak extends HtmlElement
{
	/**
	 * Constructor.
	 */
	public LineBreak(){super("<br>", 0, true);}

	/**
	 * Return <b>true</b> if the specified argument is a line-break code element
	 * of the same class.
	 */
	@Override
	public boolean equals(Object arg)
	{
		boolean equals = this == arg;
		if (!equals)
		{
			// Every LineBreak equals every other, matching the constant hash code; an HtmlElement
			// with the same tag is not equal because the classes differ.
			if (arg != null && arg.getClass() == getClass())
				equals = true;
			else
				equals = false;
		}
		
		return equals;
	}

	/**
	 * The hash code is zero.
	 */
	@Override
	public int hashCode(){return 0;}
}
