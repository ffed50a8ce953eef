/*
 * Writes an editor pane holding 70000 characters and a tool tip with writeExternal, then reads the
 * bytes into a new pane with readExternal, and expects the same text and tip back.
 */
package swinggui.text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * An editor pane of the Swing window, as a stored session holds it, read back.
 */
public class SwingEditorPaneTest {

	@Test
	public void longTextIsStoredAndReadBack() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			try {
				StringBuilder text = new StringBuilder();
				// 70000 is more than 65535, the most bytes writeUTF can write for one string.
				for (int k = 0; k < 70000; k++)
					text.append('x');
				SwingEditorPane pane = new SwingEditorPane("text/plain", text.toString());
				pane.setToolTipText("tip");
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bytes);
				pane.writeExternal(out);
				out.close();
				SwingEditorPane read = new SwingEditorPane();
				read.readExternal(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())));
				assertEquals(text.toString(), read.getText());
				assertEquals("tip", read.getToolTipText());
			} catch (Exception ex) {
				// Runnable cannot throw checked exceptions; invokeAndWait reports this one
				// wrapped, so the test fails.
				throw new RuntimeException(ex);
			}
		});
	}
}
