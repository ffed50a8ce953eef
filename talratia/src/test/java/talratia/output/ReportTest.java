/*
 * Writes an earlier report before the program starts, then clicks Report under two description
 * tables in turn. The report must keep one header followed by both rows in click order, and the
 * earlier text must survive unchanged in exactly one numbered backup.
 */
package talratia.output;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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

/**
 * The Report button under a table appends the table to report.htm in the output folder; the
 * report left by an earlier session is first renamed report.bak.N.htm.
 */
public class ReportTest {

	@Test
	public void reportButtonAppendsTablesAfterBackingUpTheOldReport() throws Exception {
		File output = new File(TestHome.create(), "output");
		File report = new File(output, "report.htm");
		// Written before MainWithoutGui.main, so the session starts with a report left by an
		// earlier one.
		Files.writeString(report.toPath(), "<p>earlier session");
		MainWithoutGui.main(new String[]{});

		// Each expected row is a description row: variable, type, minimum, maximum, mean and
		// missing count. For x = {1, 2, 3} that is 1, 3, mean 2 and 0 missing; for y = {4, 8} it
		// is 4, 8 and mean 6.
		String first = "<TD>x <TD>Number <TD>1.000 <TD>3.000 <TD>2.000 <TD>0 </TABLE>";
		String second = "<TD>y <TD>Number <TD>4.000 <TD>8.000 <TD>6.000 <TD>0 </TABLE>";
		report(new Description(new VecDataset(Vec.create("x", new double[]{1, 2, 3}))), report, first);
		String text = report(new Description(new VecDataset(Vec.create("y", new double[]{4, 8}))), report, second);

		int header = text.indexOf("<H1> Talratia Report </H1>");
		assertTrue(0 <= header && header < text.indexOf(first) && text.indexOf(first) < text.indexOf(second), text);
		// The first and last index of the header agree, so the second table is appended without a
		// second header.
		assertEquals(header, text.lastIndexOf("<H1> Talratia Report </H1>"));
		String[] backups = output.list((dir, name) -> name.matches("report\\.bak\\.\\d+\\.htm"));
		assertEquals(1, backups.length);
		assertEquals("<p>earlier session", Files.readString(new File(output, backups[0]).toPath()));
	}

	/**
	 * Clicks the Report button of the table and waits until the report holds the expected row.
	 */
	private String report(final Description table, File report, String expected) throws Exception {
		// The button is clicked on the GUI thread, but the file is written later, so the caller
		// polls for it.
		Background.invokeAndWait(new Runnable() {
			public void run() {
				table.gui().get(ButtonIF.class, "Report").doClick();
			}
		});
		String text = "";
		// Rereads the file every 100 ms, at most 100 times (about 10 s), until the expected row
		// appears; on timeout the assertion shows the whole text.
		for (int wait = 0; wait < 100 && !text.contains(expected); wait++) {
			Thread.sleep(100);
			text = Files.readString(report.toPath());
		}
		assertTrue(text.contains(expected), text);
		return text;
	}
}
