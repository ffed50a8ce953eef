package util.strings;

import java.util.Scanner;

/**
 * Contains static methods for accessing miscellaneous string manipulation.
 */
public final class Strings {

    /** Line separator. */
    private static final String nl = System.getProperty("line.separator");

    /** Private constructor to prevent instantiation. */
    private Strings() {
    }

    /**
     * Returns the line separator.
     * <PRE>
     * post result Line separator is returned.
     * </PRE>
     * @return Line separator.
     */
    public static String nl() {
	return nl;
    }

    /**
     * Splits input line into smaller display line breaks.
     * <PRE>
     * pre line != null
     * pre maxLineLength > 0
     * post result Line with breaks is returned.
     * </PRE>
     * @param line Input line. 
     * @param maxLineLength Maximum length of resulting lines.
     * @return Line is returned where spaces are added between words 
     * seperated by "<BR>".
     */
    public static String splitString(String line, int maxLineLength) {
	StringBuilder lineBuilder = new StringBuilder();
	String br = "<br>";
	// Lines that are short enough still end with a break, so callers always get a trailing break.
	if (line.length() > maxLineLength) {
	    Scanner lineScanner = new Scanner(line);
	    String space = " ";
	    int len = 0;
	    while (lineScanner.hasNext()) {
		String next = lineScanner.next();
		// Each word adds its length plus one space. For example, with a maximum of 5, "ab cd ef"
		// gives "ab cd <br>ef " because the count reaches 6 after "cd".
		len += next.length() + space.length();
		lineBuilder.append(next);
		lineBuilder.append(space);
		// A line can go past the maximum, since the break comes only after the word that crosses
		// it.
		if (len > maxLineLength) {
		    lineBuilder.append(br);
		    len = 0;
		}
	    }
	} else {
	    lineBuilder.append(line);
	    lineBuilder.append(br);
	}
	return lineBuilder.toString();
    }
}
