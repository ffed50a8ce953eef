/*
 * Starts the program with its Swing interface once for both tests and presses a page's Help
 * button. It then runs the Print Help action and reads the written file. The file is named after
 * the page whose help was shown last, not the page selected when printing. Clicks and the menu
 * action go through Background.invokeAndWait, and the file is polled because it may not be
 * finished when the action returns.
 */
package talratia.book;

import static org.junit.jupiter.api.Assertions.assertTrue;

import talratia.Main;
import talratia.MainWithGui;
import talratia.TestHome;
import talratia.data.DataPage;
import talratia.session.SessionPage;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import util.concurrent.Background;
import util.gui.ButtonIF;
import util.gui.gridbag.GridBag;

/**
 * Help | Print Help writes the help last shown by a page's Help button to
 * output/Help.&lt;page&gt;.htm.
 */
public class PrintHelpTest {

	/**
	 * Folder under the test home where printed help lands; set once in start.
	 */
	private static File output;

	@BeforeAll
	public static void start() throws Exception {
		output = new File(TestHome.create(), "output");
		MainWithGui.main(new String[]{});
	}

	@Test
	public void printHelpWritesThePagesHelp() throws Exception {
		Main.book().setSelected(SessionPage.class);
		help(SessionPage.get().gui());
		printHelp();
		String text = whole(new File(output, "Help.Session.htm"));
		assertTrue(text.contains("Talratia help for page Session"), text);
		assertTrue(text.contains("<b>Restore</b><br>Restores the most recently saved state from a file."), text);
		assertTrue(text.contains("<li>List of auxiliary variables in regression model</li>"), text);
	}

	@Test
	public void printHelpNamesTheFileAfterThePrintedHelp() throws Exception {
		Main.book().setSelected(DataPage.class);
		help(DataPage.get().gui());
		// The user goes on to the Session page before printing.
		Main.book().setSelected(SessionPage.class);
		printHelp();
		String text = whole(new File(output, "Help.Data.htm"));
		assertTrue(text.contains("Talratia help for page Data"), text);
	}

	private static void help(final GridBag page) {
		Background.invokeAndWait(new Runnable() {
			public void run() {
				page.get(ButtonIF.class, "Help").doClick();
			}
		});
	}

	private static void printHelp() throws Exception {
		// The action is taken from a newly built Menus, not from the frame's menu bar.
		final Menus menus = new Menus();
		Background.invokeAndWait(new Runnable() {
			public void run() {
				JMenuItem print = item(menus, "Help", "Print Help");
				// The action is called directly with a made-up ACTION_PERFORMED event instead of
				// clicking the item.
				print.getAction().actionPerformed(new ActionEvent(print, ActionEvent.ACTION_PERFORMED, "Print Help"));
			}
		});
	}

	/**
	 * Waits for the file to be written whole, up to its closing tag, and gives its text.
	 */
	private static String whole(File file) throws Exception {
		String text = "";
		// Polls every 100 ms for up to 10 seconds. A file not yet there reads as empty text, and
		// partial text keeps the loop going until it ends with the closing tag.
		for (int wait = 0; wait < 100 && !text.endsWith("</HTML>"); wait++) {
			Thread.sleep(100);
			text = file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
		}
		assertTrue(text.endsWith("</HTML>"), file + " not written whole: " + text);
		return text;
	}

	/**
	 * The first item whose menu title and item text both match is returned; a menu with another
	 * title skips its inner loop at once. A missing pair fails with both names, e.g. "Help | Print
	 * Help".
	 */
	static JMenuItem item(Menus menus, String menu, String item) {
		for (int m = 0; m < menus.getMenuCount(); m++) {
			JMenu found = menus.getMenu(m);
			for (int i = 0; found.getText().equals(menu) && i < found.getItemCount(); i++)
				if (found.getItem(i).getText().equals(item))
					return found.getItem(i);
		}
		throw new AssertionError(menu + " | " + item);
	}
}
