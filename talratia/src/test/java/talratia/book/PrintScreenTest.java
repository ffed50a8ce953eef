package talratia.book;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import talratia.Main;
import talratia.MainWithGui;
import talratia.TestHome;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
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
				// The dialog opens in the middle of the screen, over the text of the first page.
				Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
				// With a 1920x1080 screen the window spans 760..1560 by 240..840, so the centred
				// dialog falls over it.
				Main.frame().setBounds(screen.width / 2 - 200, screen.height / 2 - 300, 800, 600);
				window.set(Main.frame().getBounds());
			}
		});
		// The dialog is modal, so the menu is clicked without waiting.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// doClick blocks until the modal dialog closes, so it must not be waited on here.
				PrintHelpTest.item((Menus) Main.frame().getJMenuBar(), "File", "Print screen").doClick();
			}
		});
		final JDialog dialog = dialog("Talratia - Print Screen");
		final AtomicReference<Rectangle> covered = new AtomicReference<Rectangle>();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Taken in screen coordinates while the dialog still shows.
				covered.set(dialog.getBounds().intersection(window.get()));
				JTextField name = find(dialog, JTextField.class, null);
				// The first caret move clears the hint "<name of the file>".
				name.setText("");
				name.setText("window");
				// Closing the dialog with Yes is what writes the file.
				find(dialog, JButton.class, "Yes").doClick();
			}
		});
		BufferedImage image = whole(new File(output, "window.jpg"));
		// The picture covers the window's bounds exactly.
		assertEquals(window.get().width, image.getWidth());
		assertEquals(window.get().height, image.getHeight());
		// The empty screen around the window is black; the corner of the window is its light menu bar.
		assertTrue((image.getRGB(2, 2) & 0xff) > 128);
		// Where the dialog was, the picture shows the window as the screen shows it once idle. The
		// JPEG coding changes single pixels but keeps the mean brightness of the area.
		Robot robot = new Robot();
		// Lets the repaint after the dialog closes finish before the screen is captured.
		robot.waitForIdle();
		BufferedImage screen = robot.createScreenCapture(window.get());
		Rectangle area = covered.get();
		// Moves the area from screen coordinates to coordinates within the window and picture.
		area.translate(-window.get().x, -window.get().y);
		long difference = 0;
		for (int x = area.x; x < area.x + area.width; x++)
			for (int y = area.y; y < area.y + area.height; y++)
				difference += (image.getRGB(x, y) & 0xff) - (screen.getRGB(x, y) & 0xff);
		// The mean blue difference per pixel must stay within 2 of 0, on a 0..255 scale.
		assertEquals(0, (double) difference / (area.width * area.height), 2);
	}

	/**
	 * Waits for the JPEG file to be written whole, up to its end-of-image marker, and reads it.
	 */
	private static BufferedImage whole(File jpeg) throws Exception {
		byte[] bytes = new byte[0];
		boolean whole = false;
		for (int wait = 0; wait < 100 && !whole; wait++) {
			Thread.sleep(100);
			bytes = jpeg.isFile() ? Files.readAllBytes(jpeg.toPath()) : new byte[0];
			// A JPEG ends with the bytes FF D9, so a file cut short is read again.
			whole = bytes.length > 2 && bytes[bytes.length - 2] == (byte) 0xff && bytes[bytes.length - 1] == (byte) 0xd9;
		}
		assertTrue(whole, jpeg + " not written whole");
		// Decodes the bytes already checked, not the file again.
		return ImageIO.read(new ByteArrayInputStream(bytes));
	}

	/**
	 * Waits for the modal dialog of the given title to show.
	 */
	public static JDialog dialog(String title) throws InterruptedException {
		// Polls up to 100 times at 100 ms, about 10 seconds.
		for (int wait = 0; wait < 100; wait++) {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle()))
					return (JDialog) window;
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog " + title);
	}

	public static <T extends Component> T find(Container container, Class<T> type, String text) {
		for (Component component : container.getComponents()) {
			// A non-null text is only for buttons, since the match is cast to JButton to read it.
			if (type.isInstance(component) && (text == null || text.equals(((JButton) component).getText())))
				return type.cast(component);
			if (component instanceof Container) {
				// Depth first in component order; the first match wins, and null means none.
				T found = find((Container) component, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
