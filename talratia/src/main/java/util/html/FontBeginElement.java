package util.html;

import java.awt.Font;
import java.awt.font.FontRenderContext;

/**
 * This class represents the start of a text in a given font. Besides its HTML code it holds the
 * font, so that the display length of the text in this font can be measured when the code is
 * broken by lines.
 * @see FontElement#begin()
 */
public class FontBeginElement implements CodeElement
{
	/**
	 * The size in points of the font whose average character is the unit of measured lengths.
	 */
	private static final float BASE_SIZE = 12f;
	/**
	 * The characters whose average width is the unit of measured lengths.
	 */
	private static final String SAMPLE = "abcdefghijklmnopqrstuvwxyz";

	/**
	 * The non-null HTML code that starts the text.
	 */
	private final String code;
	/**
	 * The non-null font of the text.
	 */
	private final Font font;

	/**
	 * The version ID is needed by the Java serialization mechanism.
	 */
	private static final long serialVersionUID = 2007010607;

	/**
	 * Constructor.
	 * @param code the non-null HTML code that starts the text.
	 * @param font the non-null font of the text.
	 */
	public FontBeginElement(String code, Font font)
	{
		// Neither argument is checked; equals and hashCode dereference both fields.
		this.code = code;
		this.font = font;
	}

	/**
	 * The display length of a text in this font, measured in average characters of the plain
	 * 12-point font of the same family, so that a plain 12-point text has about as many units as
	 * characters and a larger font has more.
	 * @param text a non-null text.
	 * @param context the non-null font render context.
	 * @return a non-negative length.
	 */
	public double length(String text, FontRenderContext context)
	{
		// The raw width of the text in this font, in the units of the render context.
		double width = font.getStringBounds(text, context).getWidth();
		// Same family with the style forced to plain and the size to 12 points, so bold or larger
		// text measures longer than plain 12-point text.
		Font base = font.deriveFont(Font.PLAIN, BASE_SIZE);
		// If the 26 sample letters measure 156 wide, the unit is 6, and a text 60 wide has length
		// 10.
		double unit = base.getStringBounds(SAMPLE, context).getWidth() / SAMPLE.length();
		return width / unit;
	}

	@Override
	public String toString(){return code;}

	/**
	 * The start of a font is not displayed, so its length is 0.
	 */
	@Override
	public int length(){return 0;}

	/**
	 * {@inheritDoc}
	 * A text in a font is a block, so it always starts on a new line.
	 */
	@Override
	public boolean breaksLine(){return true;}

	/**
	 * The start of a font has no text version.
	 */
	@Override
	public String asText(){return "";}

	/**
	 * Return <b>true</b> if the argument is an element of the same class with the same code and
	 * font.
	 */
	@Override
	public boolean equals(Object arg)
	{
		boolean equals = this == arg;
		if (!equals)
		{
			if (arg != null && arg.getClass() == getClass())
			{
				FontBeginElement argv = (FontBeginElement) arg;
				equals = argv.code.equals(code) && argv.font.equals(font);
			}
			else
				equals = false;
		}
		return equals;
	}

	/**
	 * Hashing the code alone is consistent with equals, since equal elements have equal code.
	 */
	@Override
	public int hashCode(){return code.hashCode();}
}
