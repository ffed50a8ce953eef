package util.html;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import javax.swing.table.TableModel;

import util.concurrent.GuardedBy;
import util.gui.TableIF;

/**
  * This class represents a piece of HTML code. It encapsulates the
  * translation into multiple elements which keeping track of font and
  * size changes. It aims at simplifying the building of HTML content. No attempt has
  * been made to implement the full range of HTML features.
  * 
  * HTML code can be broken by lines using a {@link #linebreak(int, Component) linebreak}
  * code. In that case, when {@link #toString()} is called, any line break previously executed is
  * removed and the whole code is retraversed with appropriately placed line breaks based
  * on the text length of each associated font.
  * 
  */

public final class HtmlCode implements Serializable, Cloneable
{
	/**
	 * This enumeration is used to indicate whether or not all generated elements
	 * should be included in the string representation or only the ones safe for
	 * appending to a window.
	 */
	public enum Style
	{
		/**
		 * All elements should be included.
		 */
		ALL,
		/** 
		 * The bare minimum should be generated for the HTML to be appendable.
		 */
		NO_BEGIN_NO_END;
	}
	
	/**
	 * The elements of HTML code must be kept together. Access to the elements must
	 * be guarded.
	 */
	@GuardedBy("this")
	private LinkedList<CodeElement> code;
	private static final CodeElement BEGIN = new HtmlElement("<HTML>");
	private static final CodeElement END =  new HtmlElement("</HTML>");
	private static final CodeElement HEAD_BEGIN =  new HtmlElement("<head>");
	private static final CodeElement HEAD_END = new HtmlElement("</head>");
	private static final CodeElement BODY_BEGIN = new HtmlElement("<body>");
	private static final CodeElement BODY_END = new HtmlElement("</body>");
	private static final CodeElement STYLES_BEGIN = new HtmlElement("<STYLE type=\"text/css\">");
	private static final CodeElement STYLES_END = new HtmlElement("</STYLE>");
	private static final CodeElement BETA = new HtmlElement("&#946;", "beta", 1);
	private static final CodeElement RHO = new HtmlElement("&#961;", "rho", 1);
	private static final CodeElement SPACE = new TextElement(" ");

	/**
	 * This element represents a break between lines.
	 */
	private static final CodeElement BR = new HtmlElement("<br>", 0, true);
	private static final CodeElement PARAGRAPH = new HtmlElement("<p>", 0, true);
	private static final CodeElement SUB_BEGIN = new HtmlElement("<sub>");
	private static final CodeElement SUB_END = new HtmlElement("</sub>");
	private static final CodeElement SUP_BEGIN = new HtmlElement("<sup>");
	private static final CodeElement SUP_END = new HtmlElement("</sup>");
	private static final CodeElement IT_BEGIN = new HtmlElement("<i>");
	private static final CodeElement IT_END = new HtmlElement("</i>");

	/**
	 * The insert point corresponds to the position at which text should be inserted in the list
	 * of code elements.
	 */
	@GuardedBy("this")
	private int insertPoint;
	
	/**
	 * The font element is used for encapsulation of a block of text which should have similar font
	 * characteristics.
	 */
	@GuardedBy("this")
	private FontElement currentFont;

	/**
	 * The line length is set to the maximum desired length of a line which should be generated.
	 */
	@GuardedBy("this")
	private int lineLength;
	
	/**
	 * This boolean indicates whether the text is subject to line breaks.
	 */
	private final AtomicBoolean breakSpecified = new AtomicBoolean(false);
	
	/**
	 * This list collects all fonts occurring in the text.
	 */
	@GuardedBy("this")
	private List<FontElement> fonts;
	
	/**
	 * This font render context is a variable for calculating font metrics.
	 */
	private transient AtomicReference<FontRenderContext> context = new AtomicReference<FontRenderContext>();
	
	/**
	 * The version ID is needed by the Java serialization mechanism.
	 */
	private static final long serialVersionUID = 2007010607;

	/**
	 * Restore the transient render context after deserialization.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		context = new AtomicReference<FontRenderContext>(new FontRenderContext(null, false, false));
	}

	/**
	 * Constructor.
	 */
	public HtmlCode()
	{
		// The list always starts as BEGIN ... END; every later insert is counted back from the
		// tail by insertPoint, so these two bracket everything.
		code = new LinkedList<CodeElement>();
		code.addFirst(BEGIN);
		code.addLast(END);
		// With insertPoint 1, add() inserts at size()-1, just before END, so the head and body
		// tags land in order: HTML, head, /head, body, /body, /HTML.
		insertPoint = 1;
		add(HEAD_BEGIN);
		add(HEAD_END);
		add(BODY_BEGIN);
		add(BODY_END);
		// From here on, content goes at size()-2, i.e. just before </body> and </HTML>; methods
		// such as append() rely on these four leading and two trailing tags.
		insertPoint = 2;
		breakSpecified.set(false);
		fonts = new ArrayList<FontElement>();
	}
	
	/**
	 * Constructor.
	 * @param init a text for initialization.
	 */
	public HtmlCode(String init)
	{
		this();
		// A nested HTML begin tag would produce a second document inside this one, so it is
		// rejected; other tags in the text are stripped word by word in text().
		if (init.indexOf(BEGIN.toString()) != -1)
			throw new IllegalArgumentException("Contains begin tag");
		
		text(init);
	}

	/**
	 * Create a piece of code with font information.
	 * @param fontName the non-null font name as a String.
	 * @param pt a font size in points.
	 * @param bold is a boolean indicating whether the text is bold.
	 */
	public HtmlCode(String fontName, int pt, boolean bold)
	{
		this();
		// Opening a font here makes all later text fall inside it until endFont() or a new font
		// closes it.
		add(new FontElement(fontName, pt, bold));
	}
	
	/**
	 * Create a piece of code with font information.
	 * @param fontName the non-null font name as a String.
	 * @param pt a font size in points.
	 * @param align the (non-null) alignment of the text (&quot;left&quot;, &quot;center&quot; or &quot;right&quot;).
	 */
	public HtmlCode(String fontName, int pt, String align)
	{
		this();
		add(new FontElement(fontName, pt, align));
	}
	
	/**
	 * Add content to the HTML code.
	 * @param element the element to add.
	 */
	public synchronized void add(CodeElement element)
	{
		// Insertion is relative to the end: with 7 elements and insertPoint 2 the element goes to
		// index 5, ahead of </body> and </HTML>.
		add(size()-insertPoint, element);
	}

	/**
	 * Add a font code to this piece of code.
	 * @param font the non-null font code.
	 */
	public synchronized void add(FontElement font)
	{
		// Every font is remembered so that toString() can emit its style definitions in the head
		// section later.
		fonts.add(font);
		// Fonts never nest: the previous font is closed before the new one is opened.
		if (currentFont != null)
			endFont();
		add(font.begin());
		currentFont = font;
	}

	/**
	 * The index of the last code element.
	 * @return an integer index.
	 */
	private synchronized int lastIndex(){return size()-insertPoint-1;}
	
	/**
	 * Access the last element.
	 * @return a non-null CodeElement.
	 */
	public synchronized CodeElement last(){return code.get(lastIndex());}
	
	/**
	 * Add content to the HTML code at a given position.
	 * @param index the position in the sequence where the element has to be added.
	 * @param element the element to add.
	 */
	public synchronized void add(int index, CodeElement element){code.add(index, element);}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString(){return toString(Style.ALL);}
	
	/**
	 * Rendering mutates the list: it inserts style blocks and, when line breaking is on, rewrites
	 * breaks and spaces.
	 */
	private String toString(Style style)
	{
		synchronized(this)
		{
			// Styles are inserted after index 1, i.e. right after <head>; an earlier style block is
			// replaced, so repeated rendering keeps a single one.
			if (!fonts.isEmpty())
				addFonts(1);
		}
		// Runs outside the lock; breakLines() takes the lock only around parts of its traversal.
		if (breakSpecified.get())
			breakLines();
		
		List<String> replace = Arrays.asList(new String[]{"<HTML>", "<html>", "</HTML>", "</html>", "<head>", "</head>", "<body>", "</body>"});
		List<CodeElement> ignore = Arrays.asList(new CodeElement[]{BEGIN, END, HEAD_BEGIN, HEAD_END, BODY_BEGIN, BODY_END});
		StringBuilder builder = new StringBuilder();
		synchronized(this)
		{
			for (CodeElement elem : code)
			{
				String elemS = elem.toString();
				// For appendable output the structural elements are skipped by equality, and any
				// of those tags appearing inside plain text are blanked to a space.
				if (style == Style.NO_BEGIN_NO_END)
				{
					if (ignore.contains(elem))
						continue;
					
					if (elem instanceof TextElement)
						for (String remove : replace)
							elemS = elemS.replaceAll(Pattern.quote(remove), " ");
				}
				
				builder.append(elemS);
			}
		}
		return builder.toString();
	}
	
	/**
	 * Create a String representation of the HTML code which can be appended later.
	 * @return a non-null String without &lt;HTML&gt;, &lt;head&gt; and &lt;body&gt; elements.
	 */
	public String toAppendableString(){return toString(Style.NO_BEGIN_NO_END);}

	/**
	 * Create a text-only version of the HTML code. Only the {@link TextElement}s are kept,
	 * including those inside {@link CompositeElement}s.
	 * @return a non-null String.
	 */
	public String textOnly()
	{
		StringBuilder builder = new StringBuilder();
		synchronized(this)
		{
			for (CodeElement elem : code)
			{
				// Composite contents are searched one level deep only; text in composites nested
				// inside composites is not collected.
				if (elem instanceof CompositeElement)
				{
					for (CodeElement celem : CompositeElement.class.cast(elem).contents())
						if (celem instanceof TextElement)
							builder.append(celem.toString());
				}
				if (elem instanceof TextElement)
					builder.append(elem.toString());
			}
		}
		return builder.toString();
	}
	
	/**
	 * Add style information to a piece of HTML code at the given location. <em>The
	 * caller must hold the instance lock on <strong>this</strong>.</em>
	 * @param insertion the location where the code has to be inserted.
	 */
	private void addFonts(int insertion)
	{
		// STYLES_BEGIN lands at insertion+1 and STYLES_END right after it; fonts are then inserted
		// at insertion+2, between the two, each one pushing the earlier ones down.
		int start = code.indexOf(STYLES_BEGIN);
		if (start != -1)
			code.subList(start, code.indexOf(STYLES_END)+1).clear();
		add(insertion+1, STYLES_BEGIN);
		add(insertion+2, STYLES_END);
		synchronized(this)
		{
			for (FontElement font : fonts)
				add(insertion+2, font);	
			if (currentFont != null)
				endFont();
		}
	}
	
	/**
	 * Return the length of the HTML code. This is the sum of all the element
	 * lengths. Recall that the length of an element is not the actual string length
	 * of the HTML code. For instance, the font is not taken into account.
	 * @return a non-negative integer.
	 */
	public synchronized int length()
	{
		int sum = 0;
		for (CodeElement elem : code)
			sum += elem.length();
		return sum;
	}
	
	/**
	 * Return the number of HTML elements.
	 * @return a non-negative integer.
	 */
	public synchronized int size(){return code.size();}

	/**
	 * Append text. This is automatically split into &lt;TextElement>s so that
	 * the breaks between words can be identified.
	 * @param s a (possibly empty or <b>null</b>) String.
	 * @return this instance.
	 */
	public HtmlCode text(String s)
	{
		// Null or empty input adds nothing; otherwise text is split on whitespace so that every
		// gap is a separate SPACE element where lines may break.
		if (s != null && s.length() > 0)
		{
			Scanner scanner = new Scanner(s);
			// Scanner drops leading and trailing whitespace, so one leading and one trailing space
			// are restored explicitly; runs of whitespace collapse to one SPACE.
			if (s.startsWith(SPACE.toString()))
				add(SPACE);
			while (scanner.hasNext())
			{
				String elem = scanner.next();
				// Structural tags are removed from each word so user text cannot reopen or close
				// the document skeleton.
				elem = elem.replaceAll(Pattern.quote(BEGIN.toString()), "");
				elem = elem.replaceAll(Pattern.quote(END.toString()), "");
				elem = elem.replaceAll(Pattern.quote(HEAD_BEGIN.toString()), "");
				elem = elem.replaceAll(Pattern.quote(HEAD_END.toString()), "");
				elem = elem.replaceAll(Pattern.quote(BODY_BEGIN.toString()), "");
				elem = elem.replaceAll(Pattern.quote(BODY_END.toString()), "");
				add(new TextElement(elem));
				if (scanner.hasNext())
					add(SPACE);
			}
			if (s.endsWith(SPACE.toString()))
				add(SPACE);
		}
		return this;
	}

	/**
	 * Append the alpha character.
	 * @return this instance.
	 */
	public HtmlCode alpha(){add(new HtmlElement("&#945;", "alpha", 1)); return this;}

	/**
	 * Append a bullet symbol &bull; to the HTML code.
	 * @return this instance.
	 */
	public HtmlCode bullet(){add(new HtmlElement("&#8226;", "-", 1)); return this;}

	/**
	 * Append an arrow symbol &rarr; to the HTML code.
	 * @return this instance.
	 */
	public HtmlCode arrowRight(){add(new HtmlElement("&#8594;", 1));return this;}

	/**
	 * Append an arrow symbol &rarr; to the HTML code.
	 * @return this instance.
	 */
	public HtmlCode arrow(){return arrowRight();}
	
	/**
	 * Append an arrow symbol &#8595; to the HTML code.
	 * @return this instance.
	 */
	public HtmlCode arrowDown(){add(new HtmlElement("&#8595;", 1)); return this;}

	/**
	 * Add the beta symbol.
	 * @return this instance.
	 */
	public HtmlCode beta(){add(BETA); return this;}

	/**
	 * Add the rho symbol.
	 * @return this instance.
	 */
	public HtmlCode rho(){add(RHO); return this;}

	/**
	 * Add an item to a HTML bullet list.
	 * @param item a non-null String representing the text inside the list item.
	 * @return this instance.
	 */
	public HtmlCode li(String item)
	{
		add(new HtmlElement("<li>", "-", 1));
		add(new TextElement(item));
		add(new HtmlElement("</li>", "", 1));
		return this;
	}
	
	/**
	 * Add a list.
	 * @param items the non-null list of items for the HTML code to contain.
	 * @return this instance.
	 */
	public HtmlCode list(List<String> items)
	{
		add(new HtmlElement("<ul>"));
		for (String item : items)
			li(item);
		add(new HtmlElement("</ul>"));
		return this;
	}
	
	/**
	 * Add a line break to the HTML code.
	 * @return this instance.
	 */
	public HtmlCode br(){add(BR); return this;}

	/**
	 * Add a single space to the current piece of code. Calls can be chained, so that
	 * {@code html.sp().sp().sp()} adds three spaces.
	 * @return this instance.
	 */
	public HtmlCode sp(){add(SPACE);return this;}
	
	/**
	 * Add the sigma character.
	 * @return this instance.
	 * @see #alpha #phi #pi
	 */
	public HtmlCode sigma(){add(new HtmlElement("&#963;", "sigma", 1)); return this;}

	/**
	 * Add a {@code <p>} to the HTML code.
	 * @return this instance.
	 */
	public HtmlCode p(){add(PARAGRAPH);return this;}
	
	/**
	 * Add the phi character.
	 * @return this instance.
	 */
	public HtmlCode phi(){add(new HtmlElement("&#966;", "phi", 1));return this;}

	/**
	 * Add the pi character.
	 * @return this instance.
	 */
	public HtmlCode pi(){add(new HtmlElement("&#960;", "pi", 1));return this;}

	/**
	 * Add the mu character.
	 * @return this instance.
	 */
	public HtmlCode mu(){add(new HtmlElement("&#956;", "mu", 1));return this;}

	/**
	 * Append the epsilon symbol.
	 * @return a non-null HtmlCode.
	 */
	public HtmlCode epsilon(){add(new HtmlElement("&#949;", "epsilon", 1));return this;}

	/**
	 * Append a tilde character.
	 * @return a non-null HtmlCode.
	 */
	public HtmlCode tilde(){add(new TextElement("~"));return this;}

	/**
	 * Add a double arrow &harr;.
	 * @return this instance.
	 */
	public HtmlCode doubleArrow(){add(new HtmlElement("&#8596;", 1)); return this;}
	
	/**
	 * Add a text within quotes "" as a single text element.
	 * @param text a non-null String.
	 * @return this instance.
	 */
	public HtmlCode quote(String text){add(new TextElement("\"" + text + "\"")); return this;}
	
	/**
	 * Add a bold piece of text, enclosed between &lt;b&gt; and &lt;/b&gt; elements.
	 * @param text a non-null String.
	 * @return this instance.
	 */
	public HtmlCode bold(String text){add(new HtmlElement("<b>")); add(new TextElement(text)); add(new HtmlElement("</b>")); return this;}
	
	/**
	 * Add a bold piece of code. The code end up enclosed between &lt;b&gt; and &lt;/b&gt; elements.
	 * @param code a non-null HtmlCode.
	 * @return a non-null HtmlCode.
	 */
	public HtmlCode bold(HtmlCode code){add(new HtmlElement("<b>")); append(code); add(new HtmlElement("</b>")); return this;}
	
	/**
	 * Append a square root character &radic; and add a <em>text</em> to it. 
	 * @param text a non-null String.
	 * @return this instance.
	 */
	public HtmlCode sqrt(String text){add(new CompositeElement(new HtmlElement("&#8730;", 1), new TextElement(text))); return this;}
	
	/**
	 * Add a piece of code enclosed in <CODE>&lt;h2&gt; ... &lt;/h2&gt</CODE> elements.
	 * @param text a non-null String.
	 * @return this instance.
	 */
	public HtmlCode h2(String text){add(new HtmlElement("<h2>")); add(new TextElement(text)); add(new HtmlElement("</h2>")); return this;}

	/**
	 * Add a piece of code enclosed in <CODE>&lt;h3&gt; ... &lt;/h3&gt</CODE> elements.
	 * @param text a non-null String.
	 * @return this instance.
	 */
	public HtmlCode h3(String text){add(new HtmlElement("<h3>")); add(new TextElement(text)); add(new HtmlElement("</h3>")); return this;}

	/**
	 * Add subscript content to the last element. There must <em>exist</em> an element prior to the
	 * call of <code>sub().</code> The last element is replaced by a composite of itself and the subscript.
	 * @param index a non-null String. If the index has a length of 0, no change is done.
	 * @return this instance.
	 */
	public HtmlCode sub(String index)
	{
		if (index.length() > 0)
		{
			// The previous element is wrapped rather than followed, so base and subscript stay one
			// unit and are never split by a line break.
			CodeElement composite = new CompositeElement(last(), SUB_BEGIN, new TextElement(index), SUB_END);
			synchronized(this)
			{
				// Replaces the slot last() read; the lock is released between the two, so a
				// concurrent add could shift which element is replaced.
				code.set(lastIndex(), composite);
			}
		}
		return this;
	}

	/**
	 * Add a text followed by subscript content.
	 * @param text the non-null String to which the subscript applies.
	 * @param index a non-null String. If the index has a length of 0, no subscript is added.
	 * @return this instance.
	 */
	public HtmlCode sub(String text, String index){add(new TextElement(text)); return sub(index);}
	
	/**
	 * Add superscript content to the last element. There must exist an element prior to the
	 * call of <code>sup().</code>
	 * @param index a non-null String. If the index has a length of 0, no change is done.
	 * @return this instance.
	 */
	public HtmlCode sup(String index)
	{
		if (index.length() > 0)
		{
			CodeElement composite = new CompositeElement(last(), SUP_BEGIN, new TextElement(index), SUP_END);
			synchronized(this)
			{
				code.set(lastIndex(), composite);
			}
		}
		return this;
	}
	
	/**
	 * Add a text followed by superscript content.
	 * @param text the non-null String to which the superscript applies.
	 * @param index a non-null String. If the index has a length of 0, no superscript is added.
	 * @return this instance.
	 */
	public HtmlCode sup(String text, String index){add(new TextElement(text)); return sup(index);}
	
	/**
	 * Add a subscript and superscript.
	 * @param text the `main' text
	 * @param sub the subscript
	 * @param sup the superscript
	 * @return this instance
	 */
	public HtmlCode subAndSup(String text, String sub, String sup)
	{
		// Text, subscript and superscript form one composite, so a line break cannot fall between
		// them.
		add(new CompositeElement(new TextElement(text), SUB_BEGIN, new TextElement(sub), SUB_END, SUP_BEGIN, new TextElement(sup), SUP_END));
		return this;
	}

	/**
	 * Add a subset relation between two italicized sets.
	 * @param set a non-null String representing the set.
	 * @param subset a non-null String representing the superset.
	 * @return a non-null HtmlCode.
	 */
	public HtmlCode subset(String set, String subset)
	{
		CodeElement setCode = new CompositeElement(IT_BEGIN, new TextElement(set), IT_END);
		add(setCode);
		add(new HtmlElement("&#8834;", "subset", 1));
		CodeElement subsetCode = new CompositeElement(IT_BEGIN, new TextElement(subset), IT_END);
		add(subsetCode);
		return this;
	}
	/**
	 * Add italicized text.
	 * @param text the text to add (not HTML).
	 * @return this instance.
	 */
	public HtmlCode it(String text){return it(new TextElement(text));}
	
	/**
	 * Add italicized content to the HTML code.
	 * @param element a non-null CodeElement.
	 * @return this instance.
	 */
	public HtmlCode it(CodeElement element)
	{
		CodeElement composite = new CompositeElement(IT_BEGIN, element, IT_END);
		add(composite);
		return this;
	}

	/**
	 * Add a summation formula. The last element is replaced by the summation symbol.
	 * @param index a non-null index
	 * @param element a non-null element
	 * @return a non-null HtmlCode.
	 */
	public HtmlCode sum(HtmlCode index, HtmlCode element)
	{
		// The element just before the insert point is overwritten by the sum symbol, and the
		// opened <sub> is closed only after index has been appended.
		CodeElement sum = new HtmlElement("&#8721;", 1);
		CodeElement composite = new CompositeElement(sum, SUB_BEGIN);
		synchronized(this)
		{
			this.code.set(lastIndex(), composite);
		}
		append(index);
		add(SUB_END);
		append(element);
		return this;
	}
	
	/**
	 * Add the membership symbol &isin; followed by text.
	 * @param text e.g. "(0;%)".
	 * @return this instance.
	 */
	public HtmlCode in(String text)
	{
		CodeElement in = new HtmlElement("&#8712;", 1);
		add(in);
		add(new TextElement(text));
		
		return this;
	}
	
	/**
	 * Add the membership symbol &isin; followed by a set.
	 * @param set a non-null set.
	 * @return this instance.
	 */
	public HtmlCode in(HtmlCode set)
	{
		CodeElement in = new HtmlElement("&#8712;", 1);
		add(in);
		append(set);
		
		return this;
	}

	/**
	 * Add a font to the code.
	 * @param name the name of the font.
	 * @param pt the size of the font.
	 * @param bold is a boolean indicating whether the text is bold.
	 * @param align is a String representing the alignment ("left", "center", "right")
	 * @param color the font color; <b>null</b> means the default color will be used.
	 * @return a non-null HTML code instance.
	 */
	public HtmlCode font(String name, int pt, boolean bold, String align, Color color){add(new FontElement(name, pt, bold, align, color)); return this;}

	/**
	 * Add a font to the code.
	 * @param name the name of the font.
	 * @param pt the size of the font.
	 * @param bold is a boolean indicating whether the text is bold.
	 * @return a non-null HTML code instance.
	 * @see #font(String, int, boolean, String, Color)
	 */
	public HtmlCode font(String name, int pt, boolean bold){return font(name, pt, bold, "left", null);}

	/**
	 * Add a font to the code.
	 * @param name the name of the font.
	 * @param pt the size of the font.
	 * @param align is a String representing the alignment ("left", "center", "right")
	 * @return a non-null HTML code instance.
	 */
	public HtmlCode font(String name, int pt, String align){return font(name, pt, false, align, null);}
	
	/**
	 * Add a font to the code. The text is left-aligned and made non-bold.
	 * @param name the name of the font.
	 * @param pt the size of the font.
	 * @return a non-null HTML code instance.
	 */
	public HtmlCode font(String name, int pt){return font(name, pt, "left");}
	
	/**
	 * Terminate the current font.
	 * @return this instance.
	 */
	public synchronized HtmlCode endFont(){if (currentFont != null){add(currentFont.end()); currentFont = null;} return this;}

	/**
	 * Create a table from the contents of a table. The caption of the table is set to the provided
	 * description.
	 * @param description the caption/description.
	 * @param table a non-null Table.
	 * @return this instance.
	 */
	public HtmlCode table(String description, TableIF table)
	{
		// Row and header cells count as line-breaking elements, so line measurement restarts at
		// each; data cells do not.
		HtmlElement tr = new HtmlElement("<TR>", 0, true);
		HtmlElement th = new HtmlElement("<TH>", 0, true);
		HtmlElement td = new HtmlElement("<TD>", 0, false);
		
		add(new HtmlElement("<TABLE border=1>"));
		add(new HtmlElement("<CAPTION><H4>"));
		if (description != null)
			text(description);
		add(new HtmlElement("</H4></CAPTION>"));
		
		TableModel model = table.getModel();
		add(tr);
		for (int c = 0; c < model.getColumnCount(); c++)
		{
			add(th);
			// Header names follow the view's column order, mapped to model columns; cell values
			// use view indices through getValueAt.
			int modelC = table.convertColumnIndexToModel(c);
			text(model.getColumnName(modelC));
		}
		for (int r = 0; r < table.getRowCount(); r++)
		{
			add(tr);
			for (int c = 0; c < model.getColumnCount(); c++)
			{
				add(td);
				Object object = table.getValueAt(r, c);
				// Null, NaN and blank values become a short placeholder, so each cell always gets
				// some text.
				String value = new TextInterpretation(object).toString();
				text(value);
				sp();
			}
		}
		add(new HtmlElement("</TABLE>"));
		
		return this;
	}
	
	/**
	 * The instance is extended with the contents of another HTML-code instance.
	 * The &lt;HTML&gt;, &lt;head&gt; and &lt;body&gt; elements of the latter are disregarded.
	 * @param cont THE HTML code to concatenate to the HTML code of this instance.
	 * @return this instance with the elements and fonts of {@code cont} added.
	 */
	public HtmlCode append(HtmlCode cont)
	{
		List<FontElement> contFonts;
		List<CodeElement> contCode = new ArrayList<CodeElement>();
		synchronized(cont)
		{
			// Only one lock is held at a time, so concurrent appends cannot wait on each other.
			contFonts = new ArrayList<FontElement>(cont.fonts);
			// Skips cont's four leading skeleton elements and its two trailing ones, copying only
			// the content; this assumes cont kept its constructed layout. Elements are shared, not
			// copied.
			for (int k = 4; k < (cont.code.size()-2); k++)
				contCode.add(cont.code.get(k));
		}
		synchronized(this)
		{
			fonts.addAll(contFonts);
		}
		for (CodeElement elem : contCode)
			this.add(elem);
		return this;
	}

	/**
	 * Concatenate this instance and another HTML code into a new instance.
	 * @param cont THE HTML code to concatenate to the HTML code of this instance.
	 * @return a new HTML code instance with the contents of this instance followed by those of {@code cont}.
	 */
	public HtmlCode plus(HtmlCode cont)
	{
		// res receives both font lists inside each append, which holds one lock at a time.
		HtmlCode res = new HtmlCode();
		res.append(this);
		res.append(cont);
		
		return res;
	}

	/**
	 * Specify that HTML code may be broken by lines which might be indicated in {@link #toString()}. Line breaks
	 * previously set are removed and the HTML code is retraversed from scratch.
	 * @param lineSize a value greater than 1 indicating the maximum length of a line.
	 * @param component the base component for building the font render context. If no valid component is provided (null or bad graphics context),
	 *        a default font renderer will be used.
	 * @return this instance.
	 */
	public HtmlCode linebreak(int lineSize, Component component)
	{
		// A length of 1 or less is rejected outright.
		if (lineSize <= 1)
			throw new IllegalArgumentException("Line length " + lineSize);

		synchronized(this)
		{
			this.lineLength = lineSize;
		}
		breakSpecified.set(true);
		// Without a usable graphics context an identity transform, non-antialiased context is used
		// for measuring text.
		if (component == null || component.getGraphics() == null)
			context.set(new FontRenderContext(null, false, false));
		else
			context.set(Graphics2D.class.cast(component.getGraphics()).getFontRenderContext());
		
		return this;
	}

	/**
	 * Insert {@link LineBreak} elements wherever the accumulated line length would exceed the maximum.
	 */
	private void breakLines()
	{
		FontBeginElement fontInEffect = null;
		double cum = 0, line;
		// Earlier generated breaks are turned back into spaces; only then can double spaces
		// appear, so cleanup runs only in that case.
		if (removeLineBreaks())
			removeExtraBlanks();
		LineBreak lineBreak = new LineBreak();
		
		ListIterator<CodeElement> iterator = null;
		synchronized(this)
		{
			iterator = code.listIterator();
		}
		
		// The first element is always BEGIN; the loop stops before the last element, which is
		// never measured.
		CodeElement elem = iterator.next();
		while (iterator.hasNext())
		{
			// skip blanks at start
			if (cum == 0.0 && elem.equals(SPACE))
			{
				iterator.remove();
				elem = iterator.next();
				continue;
			}

			if (elem instanceof FontBeginElement)
				fontInEffect = FontBeginElement.class.cast(elem);
			
			// cum is the width of the current line so far; line adds the width of the next element
			// to test whether it would overflow.
			cum += length(fontInEffect, elem);
			line = cum;
			if (elem.breaksLine())
			{
				// After an element that breaks the line, measurement restarts at zero.
				cum = 0.0;
				elem = iterator.next();
				continue;
			}
			if (!iterator.hasNext())
			{
				break;
			}

			synchronized(this)
			{
				CodeElement next = code.get(iterator.nextIndex());
				line += length(fontInEffect, next);
				// The break goes before the next element, and only when the line already has
				// width, so a single over-long element stays alone on its line.
				if (line > lineLength && cum > 0.0)
				{
					// The same LineBreak instance is inserted at every break point; LineBreak
					// equality is by class, so this does not affect comparisons.
					iterator.add(lineBreak);
					cum = 0.0;
				}
			}
			
			elem = iterator.next();
		}
	}
	
	/**
	 * Return the length of a CodeElement segment.
	 * @param font the current font in effect.
	 * @param elem the element to measure.
	 * @return the font-based length of a text element, otherwise the element's own length.
	 */
	private double length(FontBeginElement font, CodeElement elem)
	{
		double len = 0.0;
		// Only text is measured in the font; tags and symbols use their fixed length, and all
		// elements use fixed length before any font starts.
		if (font != null)
		{
			if (elem instanceof TextElement)
				len = font.length(elem.toString(), context.get());
			else
				len = elem.length();
		}
		else
			len = elem.length();

		return len;
	}

	/**
	 * Remove all double SPACE words.
	 */
	private void removeExtraBlanks()
	{
		ListIterator<CodeElement> iterator = null;
		synchronized(this)
		{
			iterator = code.listIterator();
			CodeElement elem = iterator.next();
			while (iterator.hasNext())
			{
				// The current SPACE is removed when the next element is the shared SPACE constant
				// itself; equal but separate instances are left.
				if (elem.equals(SPACE) && iterator.hasNext() && code.get(iterator.nextIndex()) == SPACE)
					iterator.remove();
				
				elem = iterator.next();
			}
		}
	}
	
	/**
	 * Cancel all previously set line breaks.
	 * @return <b>true</b> if at least one line break was encountered.
	 */
	private boolean removeLineBreaks()
	{
		boolean found = false;
		ListIterator<CodeElement> iterator = null;
		synchronized(this)
		{
			iterator = code.listIterator();
		}
		CodeElement elem = iterator.next();
		while (iterator.hasNext())
		{
			if (elem instanceof LineBreak)
			{
				// Each break becomes a single space, so the words on either side stay separated.
				iterator.set(SPACE);
				found = true;
			}
			
			elem = iterator.next();
		}
		
		return found;
	}
	
	/**
	 * Replace a String in all the TextElements of the HtmlCode.
	 * @param string the string of characters to substitute.
	 * @param substitute the substitute.
	 * @return this instance.
	 */
	public HtmlCode replaceAll(String string, String substitute)
	{
		ListIterator<CodeElement> iterator = code.listIterator();
		// The last element is never examined, though it is END in a well-formed instance. The
		// argument is a regular expression, not a literal.
		CodeElement elem = iterator.next();
		while (iterator.hasNext())
		{
			if (elem instanceof TextElement)
			{
				String newContents = elem.toString().replaceAll(string, substitute);
				iterator.set(new TextElement(newContents));
			}
			
			elem = iterator.next();
		}

		return this;
	}
	
	/**
	 * Access the first line of text.
	 * @return a non-null string containing HTML code. <em>The text may contain HTML code, it's not a pure text representation.</em>
	 * @see #toString()
	 */
	public String firstLine()
	{
		synchronized(this)
		{
			// Same preparation as toString(), including the style insertion.
			if (!fonts.isEmpty())
				addFonts(1);
		}
		if (breakSpecified.get())
			breakLines();
		
		StringBuilder builder = new StringBuilder();
		synchronized(this)
		{
			for (CodeElement elem : code)
			{
				builder.append(elem.toString());
				// Output stops after the first generated break and includes it; with no break the
				// whole code is returned.
				if (elem instanceof LineBreak)
					break;
			}
		}
		return builder.toString();
	}
	
	/**
	 * Clone this instance.
	 * @return <em>a shallow copy</em> with the exception of the {@link #code} and font lists which are duplicated.
	 * @throws CloneNotSupportedException if the instance cannot be cloned.
	 */
	@Override
	public HtmlCode clone() throws CloneNotSupportedException
	{
		HtmlCode copy = HtmlCode.class.cast(super.clone());
		synchronized(this)
		{
			synchronized(copy)
			{
				// The lists are new but the elements and currentFont are shared with the original.
				copy.code = new LinkedList<CodeElement>(code);
				copy.fonts = new ArrayList<FontElement>(fonts);
			}
		}
		
		return copy;
	}

	/**
	 * Return the text of the index-th {@link TextElement} of a code.
	 * @param index an offset.
	 * @return the text at the offset. An empty String is returned if there aren't enough TextElements.
	 */
	public String getText(int index)
	{
		int textElem = 0;
		// The empty default makes out-of-range or negative indices return "".
		TextElement found = new TextElement("");
		synchronized(this)
		{
			for (int k = 0; k < code.size(); k++)
			{
				CodeElement elem = code.get(k);
				if (TextElement.class.isInstance(elem))
				{
					if (textElem == index)
					{
						found = TextElement.class.cast(elem);
						break;
					}
					textElem++;
				}
			}
		}
		
		return found.toString();
	}
	
	/**
	 * Return <b>true</b> if a string contains the beginning of an HTML code ('&lt;HTML&gt;') indicator.
	 * @param text a non-null String.
	 * @return <b>true</b> if the provided text contains an HTML-beginning indicator.
	 */
	public static boolean isHtml(String text){return text.indexOf(BEGIN.toString()) != -1;} 
	
	/**
	 * Return <b>true</b> if the argument has the same font and {@link #code} implications.
	 * @param arg the argument to test.
	 * @return <b>true</b> if the argument has the same or equivalent implications.
	 */
	@Override
	public boolean equals(Object arg)
	{
		boolean equals = this == arg;
		if (!equals)
		{
			if (arg != null && arg.getClass() == getClass())
			{
				HtmlCode argv = (HtmlCode) arg;

				List<CodeElement> argCode;
				List<FontElement> argFonts;
				synchronized(argv)
				{
					argCode = new ArrayList<CodeElement>(argv.code);
					argFonts = new ArrayList<FontElement>(argv.fonts);
				}
				synchronized(this)
				{
					equals = argCode.equals(code) && argFonts.equals(fonts);
				}
			}
			else
				equals = false;
		}
		return equals;
	}
	
	/**
	 * A constant hash keeps equals consistent while the lists change, at the cost of every
	 * instance sharing one bucket.
	 */
	@Override
	public int hashCode(){return 0;}

	/**
	 * Translate a HTML string into a string without the known HTML elements, replacing each by its text version.
	 * @param code a non-null String.
	 * @return a text-only version.
	 * @throws IllegalAccessException if a code element field cannot be read.
	 */
	public static String textOnly(String code) throws IllegalAccessException
	{
		List<CodeElement> elements = new ArrayList<CodeElement>();
		HtmlCode instance = new HtmlCode();
		// The static element constants are collected by reflection; instance fields of other types
		// are skipped by the type check.
		for (Field field : HtmlCode.class.getDeclaredFields())
		{
			if (CodeElement.class.isAssignableFrom(field.getType()))
			{
				CodeElement element = CodeElement.class.cast(field.get(instance));
				elements.add(element);
			}
		}

		// symbols created by methods rather than held in constants
		elements.add(new HtmlElement("&#945;", "alpha", 1));
		elements.add(new HtmlElement("&#963;", "sigma", 1));
		elements.add(new HtmlElement("&#966;", "phi", 1));
		elements.add(new HtmlElement("&#949;", "epsilon", 1));
		
		String processed = code;
		for (CodeElement element : elements)
		{
			if (element != null)
			{
				String replace = element.toString();
				// Each known entity or tag in the string is replaced by its text form, which is
				// often empty.
				processed = processed.replaceAll(Pattern.quote(replace), element.asText());
			}
		}
		return processed;
	}
}
