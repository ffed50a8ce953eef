package talratia.book;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import talratia.Main;
import talratia.MainWithGui;
import talratia.TestHome;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * File | Print screen, answered with a file name and Yes, writes a JPEG of the main window to
 * output/&lt;name&gt;.jpg.
 */
public class PrintScreenTest {

	@Test
	public void printScreenWritesAJpegOfTheWindow() throws Exception {
		File output = new File(TestHome.create(), "output");
		MainWithGui.main(new String[]{});
		final AtomicReference<Rectangle> window = new AtomicReference<Rectangle>();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Main.frame().setBounds(40, 30, 800, 600);
				window.set(Main.frame().getBounds());
			}
		});
		// The dialog is modal, so the menu is clicked without waiting.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				PrintHelpTest.item((Menus) Main.frame().getJMenuBar(), "File", "Print screen").doClick();
			}
		});
		final JDialog dialog = dialog("Talratia - Print Screen");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JTextField name = find(dialog, JTextField.class, null);
				// The first caret move clears the hint "<name of the file>".
				name.setText("");
				name.setText("window");
				find(dialog, JButton.class, "Yes").doClick();
			}
		});
		File jpeg = new File(output, "window.jpg");
		BufferedImage image = null;
		for (int wait = 0; wait < 100 && image == null; wait++) {
			Thread.sleep(100);
			image = jpeg.length() == 0 ? null : ImageIO.read(jpeg);
		}
		assertNotNull(image);
		assertEquals(window.get().width, image.getWidth());
		assertEquals(window.get().height, image.getHeight());
		// The empty screen around the window is black; the corner of the window is its light menu bar.
		assertTrue((image.getRGB(2, 2) & 0xff) > 128);
	}

	/**
	 * Waits for the modal dialog of the given title to show.
	 */
	private static JDialog dialog(String title) throws InterruptedException {
		for (int wait = 0; wait < 100; wait++) {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle()))
					return (JDialog) window;
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog " + title);
	}

	private static <T extends Component> T find(Container container, Class<T> type, String text) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component) && (text == null || text.equals(((JButton) component).getText())))
				return type.cast(component);
			if (component instanceof Container) {
				T found = find((Container) component, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
