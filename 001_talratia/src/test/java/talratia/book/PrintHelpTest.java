package talratia.book;

import static org.junit.jupiter.api.Assertions.assertTrue;

import talratia.Main;
import talratia.MainWithoutGui;
import talratia.TestHome;
import talratia.session.SessionPage;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

import util.concurrent.Background;
import util.gui.ButtonIF;

/**
 * Help | Print Help writes the help of the page last shown by its Help button to
 * output/Help.&lt;page&gt;.htm.
 */
public class PrintHelpTest {

	@Test
	public void printHelpWritesThePagesHelp() throws Exception {
		File output = new File(TestHome.create(), "output");
		MainWithoutGui.main(new String[]{});
		Main.book().setSelected(SessionPage.class);
		final Menus menus = new Menus();
		Background.invokeAndWait(new Runnable() {
			public void run() {
				SessionPage.get().gui().get(ButtonIF.class, "Help").doClick();
				JMenuItem print = item(menus, "Help", "Print Help");
				print.getAction().actionPerformed(new ActionEvent(print, ActionEvent.ACTION_PERFORMED, "Print Help"));
			}
		});
		File help = new File(output, "Help.Session.htm");
		for (int wait = 0; wait < 100 && help.length() == 0; wait++)
			Thread.sleep(100);
		String text = Files.readString(help.toPath());
		assertTrue(text.contains("Talratia help for page Session"), text);
		assertTrue(text.contains("<b>Restore</b><br>Restores the most recently saved state from a file."), text);
		assertTrue(text.contains("<li>List of auxiliary variables in regression model</li>"), text);
	}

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
