package talratia.output;

import static org.junit.jupiter.api.Assertions.assertEquals;

import talratia.MainWithoutGui;
import talratia.TestHome;
import talratia.data.Description;
import talratia.data.VecDataset;

import java.io.File;
import java.nio.file.Files;

import matrix.Vec;

import org.junit.jupiter.api.Test;

import util.concurrent.Background;
import util.gui.ButtonIF;
import util.gui.RenderingTableModel;
import util.gui.TextFieldIF;

/**
 * Export writes the table as right-aligned text columns to output/&lt;name&gt;.txt, the columns
 * in the order the table shows them.
 */
public class TextExportTest {

	@Test
	public void exportWritesTheShownColumns() throws Exception {
		File output = new File(TestHome.create(), "output");
		MainWithoutGui.main(new String[]{});
		final Description table = new Description(new VecDataset(Vec.create("x", new double[]{1, 2, 3}),
				Vec.create("y", new double[]{4, 8, 12})));
		final TextTable export = new TextTable(table.model());
		Background.invokeAndWait(new Runnable() {
			public void run() {
				table.gui();
				// The user drags column Type before Variable.
				((RenderingTableModel) table.model()).columnModel().moveColumn(1, 0);
				export.show();
				TextFieldIF name = export.gui().get(TextFieldIF.class);
				// The first caret move clears the hint "<Name of text file>".
				name.setText("");
				name.setText("variables");
				export.gui().get(ButtonIF.class, "OK").doClick();
			}
		});
		File file = new File(output, "variables.txt");
		// The file is written in the background. Its length is 0 also while it does not exist;
		// poll for at most about 10 s.
		for (int wait = 0; wait < 100 && file.length() == 0; wait++)
			Thread.sleep(100);
		// Each column is right-aligned to its widest entry, and lines end in \r\n. For y = 4, 8,
		// 12 the mean is 8.000.
		assertEquals("   Type Variable   Min    Max  Mean Missing\r\n"
				+ " Number        x 1.000  3.000 2.000       0\r\n"
				+ " Number        y 4.000 12.000 8.000       0\r\n", Files.readString(file.toPath()));
	}
}
