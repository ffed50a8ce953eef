package util.html;

import java.io.Serializable;

/**
 * This interface represents one element of a piece of {@link HtmlCode}. The string representation
 * ({@link #toString()}) of an element is its HTML code.
 */
public interface CodeElement extends Serializable
{
	/**
	 * The display length of the element. This is not the length of the HTML code.
	 * @return a non-negative integer.
	 */
	int length();

	/**
	 * Return <b>true</b> if the element explicitly implies a line break, so that the element
	 * following it starts at the beginning of a line.
	 * @return <b>true</b> if the element breaks the line.
	 */
	boolean breaksLine();

	/**
	 * The text version of the element, used when HTML code is translated into plain text.
	 * @return a non-null String.
	 */
	String asText();
}
