package util.html;

/**
 * This class represents a bare text element.
 */

public class TextElement implements CodeElement
{
	
	/**
	 * The non-null text of the element.
	 */
	private final String text;
	
	/**
	 * Constructor.
	 * @param arg the non-null text of the element.
	 */
	public TextElement(String arg){text = arg;}
	
	@Override
	public int length(){return text.length();}

	@Override
	public String toString(){return text;}
	
	/**
	 * {@inheritDoc}
	 * This implementation always returns <b>false</b>.
	 */
	@Override
	public boolean breaksLine(){return false;}
	
	/**
	 * Return <b>true</b> if the argument is a non-null TextElement with the same text
	 * sequence.
	 * @param arg the argument.
	 * @return <b>true</b> if the arg instance is equal.
	 */
	@Override
	public boolean equals(Object arg)
	{
		boolean equals = this == arg;
		if (!equals)
		{
			// The exact-class check keeps a TextElement from equalling a subclass instance with
			// the same text.
			if (arg != null && arg.getClass() == getClass())
			{
				TextElement argv = (TextElement) arg;
				equals = argv.text.equals(text);
			}
			else
				equals = false;
		}
		
		return equals;
	}
	
	@Override
	public int hashCode(){return text.hashCode();}
	
	@Override
	public String asText(){return text; }
}
