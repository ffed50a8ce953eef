/*
 * Checks that chained HtmlCode calls build HTML with sub and sup tags, give a plain text form
 * without the tags, compare equal by content, and turn fonts into CSS classes listed in the head.
 */
package util.html;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class HtmlCodeTest {

	@Test
	void compositeRendersSubscriptAndSuperscript() {
		HtmlCode code = new HtmlCode().sub("Y", "d").text(" and ").subAndSup("x", "i", "2");
		assertEquals("<HTML><head></head><body>Y<sub>d</sub> and x<sub>i</sub><sup>2</sup></body></HTML>",
				code.toString());
		assertEquals("Yd and xi2", code.textOnly());
		// Two codes built by the same calls are asserted equal, so equality goes by content.
		assertEquals(new HtmlCode().sub("Y", "d").text(" and ").subAndSup("x", "i", "2"), code);
	}

	@Test
	void fontsRenderStyleRulesAndBlocks() {
		HtmlCode code = new HtmlCode().font("Arial", 25, true, "center", Color.green).text("Title")
				.font("Arial", 12).text("Body");
		// The Arial 12 rule comes first though it was given second, and each class name joins
		// font, size, b when bold, alignment and the color in hex.
		assertEquals("<HTML><head><STYLE type=\"text/css\">"
				+ ".fArial12left {font-family: Arial; font-size: 12pt; font-weight: normal; text-align: left}"
				+ ".fArial25bcenter00ff00 {font-family: Arial; font-size: 25pt; font-weight: bold; text-align: center; color: #00ff00}"
				+ "</STYLE></head><body>"
				+ "<div class=\"fArial25bcenter00ff00\">Title</div><div class=\"fArial12left\">Body</div>"
				+ "</body></HTML>", code.toString());
	}
}
