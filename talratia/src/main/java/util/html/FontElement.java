package util.html;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

/**
 * This class represents a font of a piece of HTML code. Its HTML code is the style rule of the
 * font, which belongs between the &lt;STYLE&gt; tags of the head section. The text in the font is
 * enclosed between the elements returned by {@link #begin()} and {@link #end()}, which refer to the
 * rule by its class name.
 */
public class FontElement implements CodeElement
{
	/**
	 * The non-null font name.
	 */
	private final String name;
	/**
	 * The font size in points.
	 */
	private final int pt;
	/**
	 * Whether the text is bold.
	 */
	private final boolean bold;
	/**
	 * The non-null alignment (&quot;left&quot;, &quot;center&quot; or &quot;right&quot;).
	 */
	private final String align;
	/**
	 * The font color; <b>null</b> for the default color.
	 */
	private final Color color;

	/**
	 * The version ID is needed by the Java serialization mechanism.
	 */
	private static final long serialVersionUID = 2007010607;

	/**
	 * Constructor.
	 * @param name the non-null font name.
	 * @param pt the font size in points.
	 * @param bold is a boolean indicating whether the text is bold.
	 * @param align the non-null alignment of the text (&quot;left&quot;, &quot;center&quot; or &quot;right&quot;).
	 * @param color the font color; <b>null</b> means the default color will be used.
	 */
	public FontElement(String name, int pt, boolean bold, String align, Color color)
	{
		// No argument is checked; name and align are dereferenced in className, toString, equals
		// and hashCode.
		this.name = name;
		this.pt = pt;
		this.bold = bold;
		this.align = align;
		this.color = color;
	}

	/**
	 * Constructor for left-aligned text in the default color.
	 * @param name the non-null font name.
	 * @param pt the font size in points.
	 * @param bold is a boolean indicating whether the text is bold.
	 */
	public FontElement(String name, int pt, boolean bold){this(name, pt, bold, "left", null);}

	/**
	 * Constructor for non-bold text in the default color.
	 * @param name the non-null font name.
	 * @param pt the font size in points.
	 * @param align the non-null alignment of the text (&quot;left&quot;, &quot;center&quot; or &quot;right&quot;).
	 */
	public FontElement(String name, int pt, String align){this(name, pt, false, align, null);}

	/**
	 * The style class name of the font, built from its characteristics, e.g. <code>fArial12bcenter</code>.
	 * Equal fonts have equal class names.
	 * @return a non-null String usable as a CSS class name.
	 */
	private String className()
	{
		StringBuilder builder = new StringBuilder("f");
		// Characters other than letters and digits are stripped so the name fits in a CSS class
		// name: "Times New Roman" becomes "TimesNewRoman". Names differing only in such characters
		// therefore share a class name.
		builder.append(name.replaceAll("[^A-Za-z0-9]", ""));
		// The size follows the name directly: Arial at 12 points gives "fArial12".
		builder.append(pt);
		if (bold)
			builder.append('b');
		// The alignment is appended verbatim, so it must itself consist of characters valid in a
		// class name.
		builder.append(align);
		// Color is part of the name only when set, so the default-color font and a colored font
		// with otherwise equal characteristics get distinct rules.
		if (color != null)
			builder.append(hex(color));
		return builder.toString();
	}

	/**
	 * The six hexadecimal digits of a color, e.g. <code>00ff00</code> for green.
	 * @param color a non-null color.
	 * @return a non-null String.
	 */
	private static String hex(Color color){return String.format("%06x", color.getRGB() & 0xffffff);}

	/**
	 * The element that starts the text in this font.
	 * @return a non-null element referring to the style rule of this font.
	 */
	public FontBeginElement begin()
	{
		// The div refers to the style rule through the same class name that toString emits. The
		// measuring Font is built from the same name, weight and size; color and alignment do not
		// affect measured length.
		return new FontBeginElement("<div class=\"" + className() + "\">",
				new Font(name, bold ? Font.BOLD : Font.PLAIN, pt));
	}

	/**
	 * The element that ends the text in this font.
	 * @return a non-null element.
	 */
	public CodeElement end(){return new HtmlElement("</div>", 0, true);}

	/**
	 * The style rule of the font, e.g.
	 * <code>.fArial12left {font-family: Arial; font-size: 12pt; font-weight: normal; text-align: left}</code>.
	 */
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		// The leading dot makes the rule a class selector, matching the class attribute written by
		// begin().
		builder.append('.').append(className()).append(" {");
		builder.append("font-family: ").append(name).append("; ");
		builder.append("font-size: ").append(pt).append("pt; ");
		builder.append("font-weight: ").append(bold ? "bold" : "normal").append("; ");
		builder.append("text-align: ").append(align);
		// The color is emitted only when set, the same condition className uses.
		if (color != null)
			builder.append("; color: #").append(hex(color));
		builder.append('}');
		return builder.toString();
	}

	/**
	 * A style rule is not displayed, so its length is 0.
	 */
	@Override
	public int length(){return 0;}

	/**
	 * {@inheritDoc}
	 * This implementation always returns <b>false</b>.
	 */
	@Override
	public boolean breaksLine(){return false;}

	/**
	 * A style rule has no text version.
	 */
	@Override
	public String asText(){return "";}

	/**
	 * Return <b>true</b> if the argument is a font element of the same class with the same name,
	 * size, weight, alignment and color.
	 */
	@Override
	public boolean equals(Object arg)
	{
		boolean equals = this == arg;
		if (!equals)
		{
			if (arg != null && arg.getClass() == getClass())
			{
				FontElement argv = (FontElement) arg;
				// Color is compared with Objects.equals because null stands for the default color.
				equals = argv.name.equals(name) && argv.pt == pt && argv.bold == bold
						&& argv.align.equals(align) && Objects.equals(argv.color, color);
			}
			else
				equals = false;
		}
		return equals;
	}

	@Override
	public int hashCode(){return Objects.hash(name, pt, bold, align, color);}
}
