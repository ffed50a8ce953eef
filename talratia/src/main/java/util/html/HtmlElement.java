package util.html;

/**
 * This class represents a specific formatting element for HTML. The basic properties
 * such as the display length are supported. This element has no sub-structure or features.
 * The data handled in this element does not contain spaces or line breaks. The assembled
 * of HTML elements may be broken by lines depending on the font characteristics.
 */
public class HtmlElement implements CodeElement
{
	/**
	 * The display length of the element. Not the string representation length.
	 */
	private final int length;
	/**
	 * The non-null code. It is recommended that this is a non-null String without spaces or line breaks.
	 */
	private final String code;
	/**
	 * The non-null text to use in the {@link #asText()} transformation.
	 */
	private final String text;
	/**
	 * Whether this element explicitly implies a line break.
	 */
	private final boolean breaksLine;
	
	/**
	 * Element constructor.
	 * @param code a non-null string representation of the HTML code. Is assumed not to contain blanks or line breaks.
	 * @param text a non-null string which is to be used in case the CodeElement must be translated into text.
	 * @param length the actual display length of the element.
	 * @param breaksLine set to <b>true</b> if the element explicitly implies a line break. This implies that if a break must occur
	 *        at this element, then the following one will start at the beginning of a line.
	 */
	public HtmlElement(String code, String text, int length, boolean breaksLine)
	{
		// No argument is checked; a null code makes toString, equals and hashCode fail later.
		this.code = code;
		this.length = length;
		this.text = text;
		this.breaksLine = breaksLine;
	}

	/**
	 * Element constructor with an empty text version.
	 * @param code a non-null string representation of the HTML code. Is assumed not to contain blanks or line breaks.
	 * @param length the actual display length of the element.
	 * @param breaksLine set to <b>true</b> if the element explicitly implies a line break.
	 */
	public HtmlElement(String code, int length, boolean breaksLine){this(code, "", length, breaksLine);}

	/**
	 * Element constructor for non-line breaking elements with an empty text version.
	 * @param code a non-null string representation of the HTML code. Is assumed not to contain blanks or line breaks.
	 * @param length the actual display length of the element.
	 */
	public HtmlElement(String code, int length){this(code, length, false);}

	/**
	 * Element constructor for non-line breaking elements.
	 * @param code a non-null string representation of the HTML code. Is assumed not to contain blanks or line breaks.
	 * @param text a non-null string which is to be used in case the CodeElement must be translated into text.
	 * @param length the actual display length of the element.
	 */
	public HtmlElement(String code, String text, int length){this(code, text, length, false);}
	
	/**
	 * Element constructor for non-line breaking elements with an empty text version and zero length.
	 * @param code a non-null string representation of the HTML code. Is assumed not to contain blanks or line breaks.
	 */
	public HtmlElement(String code){this(code, 0, false);}
	
	@Override
	public String toString(){return code;}

	@Override
	public int length(){return length;}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean breaksLine(){return breaksLine;}

	/**
	 * Return <b>true</b> if the specified argument is an HTML code element of the same class with
	 * the same string representation and line breaking behaviour.
	 */
	@Override
	public boolean equals(Object arg)
	{
		boolean equals = this == arg;
		if (!equals)
		{
			if (arg != null && arg.getClass() == getClass())
			{
				HtmlElement argv = (HtmlElement) arg;

				// The text version and length are not compared, so two elements differing only in
				// those are equal.
				equals = argv.code.equals(code);
				// A <br> that breaks lines and a <br> that does not are different elements.
				equals &= argv.breaksLine() == breaksLine();
			}
			else
				equals = false;
		}
		
		return equals;
	}

	/**
	 * The hash code returned is the hashcode of the string.
	 */
	@Override
	public int hashCode(){return code.hashCode();}
	
	@Override
	public String asText(){return text; }
}
