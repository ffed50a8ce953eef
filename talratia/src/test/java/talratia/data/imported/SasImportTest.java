package talratia.data.imported;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import talratia.Main;
import talratia.MainWithGui;
import talratia.TestHome;
import talratia.book.PrintScreenTest;
import talratia.data.DataPage;
import talratia.data.DatasetIF;
import talratia.data.FileDatasetIF;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Future;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import matrix.BaseVec;
import matrix.Missing;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Importing SAS data sets with the Data page's importer for SAS data files, the SAS stand-in
 * stubs/sas/sas being the SAS executable. The book has the Swing components, whose confirm
 * dialog a test can answer No (the pseudo one answers Yes, and a failed job would run again).
 */
public class SasImportTest {

	@TempDir
	static Path dir;
	private static File home;
	private static Preferences prefs = Preferences.userRoot().node("talratia/sas");
	private static String old;
	private static DataPage page;
	private static Importer sas;
	private static FileDatasetIF towns;

	@BeforeAll
	public static void start() throws Exception {
		home = TestHome.create();
		MainWithGui.main(new String[]{});
		page = Main.book().page(DataPage.class);
		File file = sasDataSet();
		// Kept so that restore can put back the user's executable, or remove the key if there was
		// none.
		old = prefs.get("SasExe", null);
		// Resolved against the working directory of the test run and stored as an absolute path.
		prefs.put("SasExe", new File("../stubs/sas/sas").getCanonicalPath());
		for (Importer importer : page.importer().importers())
			if (sas == null && importer.filter().accept(file)) sas = importer;
		// Imported once for the whole class. failedJobAddsNoData relies on towns already being on
		// the page.
		towns = sas.importFile(file).get();
	}

	@AfterAll
	public static void restore() {
		if (old == null) prefs.remove("SasExe"); else prefs.put("SasExe", old);
	}

	@Test
	public void importGivesVariablesAndValues() throws Exception {
		assertNotNull(towns);
		assertTrue(page.contains(towns));
		assertEquals(new HashSet<String>(Arrays.asList("AGE", "TOWN")), new HashSet<String>(towns.nameList()));
		BaseVec age = towns.variable("AGE");
		assertEquals(3, age.dim());
		assertEquals(31.0, age.elem(0));
		assertEquals(45.5, age.elem(1));
		assertInstanceOf(Missing.class, age.elemObject(2));
		// Character values arrive quoted, as the variables job writes them.
		assertEquals("\"Turku\"", towns.variable("TOWN").elemObject(1).toString());
	}

	@Test
	public void failedJobAddsNoData() throws Exception {
		// A text file under a SAS name, after the good import of towns: the contents job fails,
		// shows its report with the log and asks whether to try again; No ends the import.
		File broken = Files.writeString(dir.resolve("broken.sas7bdat"), "not a SAS data set").toFile();
		// A copy, so the comparison after the failed import sees the list as it was.
		List<DatasetIF> before = new ArrayList<DatasetIF>(page.dataSets());
		Future<FileDatasetIF> imported = sas.importFile(broken);
		// The report and the question are found by their window titles.
		final JDialog report = PrintScreenTest.dialog("Talratia - Talratia Job");
		final JDialog question = PrintScreenTest.dialog("Talratia Job");
		final StringBuilder log = new StringBuilder();
		// Reads the report and clicks No on the Swing event thread.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				log.append(PrintScreenTest.find(report, JEditorPane.class, null).getText());
				PrintScreenTest.find(question, JButton.class, "No").doClick();
			}
		});
		// Tags become spaces and runs of whitespace collapse, so the message still matches where
		// HTML breaks its lines.
		String text = log.toString().replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
		assertTrue(text.contains("ERROR: File " + broken + " could not be read as a SAS data set."), text);
		// A failed import completes its future with null rather than a data set.
		assertNull(imported.get());
		assertEquals(before, page.dataSets());
		// No internal error was written to the errors folder.
		assertEquals(0, new File(home, "errors/Talratia.errors.htm").length());
	}

	/**
	 * towns.sas7bdat made by readstat from towns.csv and its column metadata towns.json, through a
	 * Stata file since readstat writes SAS files only from binary data sets.
	 */
	private static File sasDataSet() throws Exception {
		for (String name : new String[]{"towns.csv", "towns.json"})
			Files.copy(Path.of(SasImportTest.class.getResource(name).toURI()), dir.resolve(name));
		readstat("towns.csv", "towns.json", "towns.dta");
		readstat("towns.dta", "towns.sas7bdat");
		return dir.resolve("towns.sas7bdat").toFile();
	}

	private static void readstat(String... files) throws Exception {
		// The command is "readstat", then "-f", then the given file names in their order.
		String[] command = new String[files.length + 2];
		command[0] = "readstat";
		command[1] = "-f";
		System.arraycopy(files, 0, command, 2, files.length);
		// inheritIO shows readstat's output in the test log.
		Process process = new ProcessBuilder(command).directory(dir.toFile()).inheritIO().start();
		// A nonzero exit status fails the setup.
		assertEquals(0, process.waitFor());
	}
}
