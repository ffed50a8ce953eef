/*
 * Drives the classification dialog through a PageDriver over a temporary folder, with one test
 * instance sharing the driver across tests. Each test opens the dialog for a variable and builds
 * classes from typed ranges or from the offered tenths. It then checks or accepts them and reads
 * the resulting classifier from the page's Classifications. Messages from the error logger are
 * collected to see the dialog's verdicts, and the dialog itself arrives through a command fired
 * when it opens. After each test the dialog is cancelled and the classifiers and messages are
 * cleared, so no test sees another's state.
 */
package talratia.classification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static talratia.transformations.PageDriver.click;
import static talratia.transformations.PageDriver.gui;
import static talratia.transformations.PageDriver.read;
import static talratia.transformations.PageDriver.waitFor;

import talratia.classes.ClassDef;
import talratia.exception.ErrorLogger;
import talratia.transformations.PageDriver;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import matrix.BaseVec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

import util.gui.TextFieldIF;
import util.tests.TargetedCommand;

/**
 * The classification dialog opened by "Classify..." on the Transformations page, on imported data.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
public class ClassificationDialogTest {

	private PageDriver driver;
	private Classifications classifications;
	/**
	 * Set by the command run when the dialog opens and reset after each test; null means no dialog
	 * was opened.
	 */
	private final AtomicReference<ClassificationFactory> factory = new AtomicReference<ClassificationFactory>();
	/**
	 * A copy-on-write list, so the logger handler can add from other threads while a test scans
	 * it.
	 */
	private final List<String> messages = new CopyOnWriteArrayList<String>();

	@BeforeAll
	public void start(@TempDir Path dir) throws Exception {
		driver = new PageDriver(dir);
		classifications = driver.page.classifications();
		ErrorLogger.get().addHandler(new Handler() {
			public void publish(LogRecord record) {
				// A logged exception gives its own message, otherwise the record's message; either
				// may be null.
				messages.add(record.getThrown() == null ? record.getMessage() : record.getThrown().getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	@AfterEach
	public void closeDialog() {
		// Cancel is pressed only when this test opened a dialog.
		if (factory.get() != null)
			click(factory.get().gui(), "Cancel");
		factory.set(null);
		classifications.classifiers().clear();
		messages.clear();
	}

	@Test
	public void rangesClosedAndOpenAtTheRightEnd() throws Exception {
		open("size");
		// The two ranges typed here are listed as [1,2) for "1...2" and [2,4] for "2..4", the
		// names create then selects.
		ranges("1...2,2..4");
		create("[1,2)");
		create("[2,4]");
		click(factory.get().gui(), "Label = Index");
		click(factory.get().gui(), "Check");
		waitFor("valid", () -> messages.contains("Classification is valid"));
		click(factory.get().gui(), "Accept and Close");
		waitFor("accepted", () -> classifications.classifiers().size() == 1);
		SingleClassification clf = (SingleClassification) classifications.classifiers().get(0);
		assertEquals("C(size)", clf.nameString());
		assertEquals("[1,2)", clf.classify(1.9).set().toString());
		assertEquals("[2,4]", clf.classify(2.0).set().toString());
		assertEquals("[2,4]", clf.classify(4.0).set().toString());
		assertTrue(clf.covers());
		// With Label = Index, 3.0 falls in the second class and is labelled "2".
		assertEquals("2", clf.classify(3.0).label());
	}

	@Test
	public void overlappingRangesRefusedByCheck() throws Exception {
		open("size");
		ranges("1..2,2..4");
		create("[1,2]");
		create("[2,4]");
		click(factory.get().gui(), "Check");
		waitFor("refused", () -> messages.stream().anyMatch(message -> message.contains("classes overlap")));
		click(factory.get().gui(), "Accept and Close");
		// Accepting checks the classes again, and refuses them with the same message.
		waitFor("refused on accepting", () -> messages.stream().filter(message -> message != null && message.contains("classes overlap")).count() == 2);
		assertTrue(classifications.classifiers().isEmpty());
	}

	@Test
	public void tenthsOfManyValuesAsClasses() throws Exception {
		open("income");
		// With no ranges typed, income offers ten percentage ranges; Shown = Class turns them into
		// ten classes.
		waitFor("percentage ranges", () -> factory.get().values().asList().size() == 10);
		click(factory.get().gui(), "Shown = Class");
		waitFor("classes", () -> factory.get().classes().size() == 10);
		click(factory.get().gui(), "Accept and Close");
		waitFor("accepted", () -> classifications.classifiers().size() == 1);
		SingleClassification clf = (SingleClassification) classifications.classifiers().get(0);
		List<ClassDef> classes = new ArrayList<ClassDef>(clf.classes());
		List<String> sets = new ArrayList<String>();
		for (ClassDef cls : classes)
			sets.add(cls.set().toString());
		assertEquals("[0%,10%]", sets.get(0));
		assertEquals("(90%,100%]", sets.get(9));
		// Fifty distinct values, five in each tenth.
		BaseVec income = driver.population.variable("income");
		List<Integer> counts = new ArrayList<Integer>(Collections.nCopies(10, 0));
		for (int k = 0; k < income.dim(); k++) {
			// indexOf matches classify's result against the class list, so each of the 50 values
			// must land in one listed class. A value outside all of them gives -1, and counts.set
			// fails.
			int index = classes.indexOf(clf.classify(income.elem(k)));
			counts.set(index, counts.get(index) + 1);
		}
		assertEquals(Collections.nCopies(10, 5), counts);
	}

	/**
	 * Selects the variable and presses "Classify..." on the page.
	 */
	private void open(String variable) throws InterruptedException {
		// Registered before Classify... is pressed, so the command catches the factory as the
		// dialog opens.
		classifications.add(new TargetedCommand<ClassificationFactory>(Classifications.classifierDialogOpen, ClassificationFactory.class) {
			public void command(ClassificationFactory opened) {
				factory.set(opened);
			}
		});
		gui(() -> driver.page.variables().select(variable));
		click(driver.page.gui(), "Classify...");
		// Also waits for the value list to fill, not just for the dialog.
		waitFor("dialog", () -> factory.get() != null && !factory.get().values().asList().isEmpty());
	}

	/**
	 * Writes the ranges in the field "Ranges" and presses its OK.
	 */
	private void ranges(String text) throws InterruptedException {
		// The size before typing is the base for the wait. For example, "1...2,2..4" splits into
		// two parts, so the list must grow by 2.
		int before = read(() -> factory.get().values().asList().size());
		gui(() -> {
			TextFieldIF field = factory.get().gui().get(TextFieldIF.class, "<Example: -1..0,1..3,4..6>");
			// The first change clears the example, as the user's first touch does.
			field.setText("");
			field.setText(text);
		});
		click(factory.get().gui(), "OK");
		waitFor("ranges listed", () -> factory.get().values().asList().size() == before + text.split(",").length);
	}

	/**
	 * Selects the value or range in the list of values and presses "Create".
	 */
	private void create(String value) throws InterruptedException {
		int classes = read(() -> factory.get().classes().size());
		gui(() -> factory.get().values().list().setSelectedName(value));
		click(factory.get().gui(), "Create");
		waitFor("class " + value, () -> factory.get().classes().size() == classes + 1);
		// A value made into a class leaves the list of values, so it cannot be picked twice.
		assertFalse(read(() -> factory.get().values().asList().stream().anyMatch(set -> set.toString().equals(value))));
	}
}
