/*
 * Starts the program without its Swing interface and takes from the Data page the importer whose
 * filter is described as "Text files". Each test imports a resource file and checks what reaches
 * the page, the data folder and the error dialog handler. One test checks the values and missing
 * markers of a good file. Another checks that uneven columns store nothing, and a third checks the
 * missing counts in a data set description.
 */
package talratia.data.imported;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import talratia.Main;
import talratia.MainWithoutGui;
import talratia.TestHome;
import talratia.data.DataListOnDisk;
import talratia.data.DataPage;
import talratia.data.DatasetIF;
import talratia.data.Description;
import talratia.data.FileDatasetIF;
import talratia.exception.DialogHandler;
import talratia.exception.ErrorLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;

import matrix.Missing;
import matrix.StringValue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import util.concurrent.Background;

/**
 * Importing text files with the Data page's importer for text files.
 */
public class TextImportTest {

	private static File home;
	private static DataPage page;
	private static Importer text;

	@BeforeAll
	public static void start() throws Exception {
		home = TestHome.create();
		MainWithoutGui.main(new String[]{});
		page = Main.book().page(DataPage.class);
		// There is no break, so if several importers share the description the last one is kept;
		// none leaves text null.
		for (Importer importer : page.importer().importers())
			if (importer.filter().getDescription().equals("Text files")) text = importer;
	}

	private static File resource(String name) throws Exception {
		return new File(TextImportTest.class.getResource(name).toURI());
	}

	@Test
	public void importStoresVariablesAndValues() throws Exception {
		// get() waits for the import and gives the data set, or null on failure, as in the uneven
		// test.
		FileDatasetIF data = text.importFile(resource("strata_sample.txt")).get();
		assertTrue(page.contains(data));
		assertEquals(Arrays.asList("id", "stratum code", "town", "w", "y"), data.nameList());
		assertEquals(10.5, data.variable("y").elem(0));
		// "." and a single capital letter are missing values; quoted values make a character column.
		assertInstanceOf(Missing.class, data.variable("y").elemObject(1));
		assertInstanceOf(Missing.class, data.variable("y").elemObject(3));
		assertEquals(new StringValue("Turku"), data.variable("town").elemObject(0));
		assertTrue(new File(home, "data/strata_sample/stratum code.txt").isFile());
		// The list read from the data folder, as at the next start, holds the same values.
		DatasetIF again = new DataListOnDisk(page).get("strata_sample");
		assertEquals(2.0, again.variable("stratum code").elem(3));
		assertEquals(7.0, again.variable("y").elem(2));
	}

	@Test
	public void unevenColumnsGiveMessageAndNoData() throws Exception {
		List<DatasetIF> before = new ArrayList<DatasetIF>(page.dataSets());
		assertNull(text.importFile(resource("uneven.txt")).get());
		assertEquals(before, page.dataSets());
		assertFalse(new File(home, "data/uneven").exists());
		String message = "";
		// The message comes from a DialogHandler on the error logger; with none it stays empty,
		// and the assertion shows that.
		for (Handler handler : ErrorLogger.get().getHandlers())
			if (handler instanceof DialogHandler) message = ((DialogHandler) handler).message().textOnly();
		assertTrue(message.contains("Columns of the data set are not equally long"), message);
	}

	@Test
	public void descriptionCountsMissingValuesApart() throws Exception {
		final Description description = new Description(text.importFile(resource("missing.txt")).get());
		final StringBuilder rows = new StringBuilder();
		Background.invokeAndWait(new Runnable() {
			public void run() {
				for (int row = 0; row < description.model().getRowCount(); row++) {
					for (int column = 0; column < description.model().getColumnCount(); column++)
						rows.append(description.model().getValueAt(row, column)).append(" ");
					// Each row ends with "| ", giving groups for id, stratum code and y. The mean
					// of y, 2.333, is 7 over its three present values; its two missing values are
					// left out.
					rows.append("| ");
				}
			}
		});
		// Variable, type, min, max, mean and missing; y begins with a missing value.
		assertEquals("id Integer 1.000 5.000 3.000 0 | stratum code Number 1.500 3.000 2.250 1 | "
				+ "y Integer 1.000 4.000 2.333 2 | ", rows.toString());
	}
}
