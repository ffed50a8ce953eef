package talratia.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import talratia.Main;
import talratia.MainWithGui;
import talratia.TestHome;
import talratia.classification.Classifier;
import talratia.classification.SingleClassification;
import talratia.data.FileDatasetIF;
import talratia.data.imported.DataImporter;
import talratia.data.imported.TextImport;
import talratia.data.role.CurrentData;
import talratia.exception.DialogHandler;
import talratia.transformations.TransformationPage;

import java.io.EOFException;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import util.concurrent.Background;
import util.gui.ButtonIF;
import util.lists.AliasedList;
import util.lists.AliasedListListener;

/**
 * Save and Restore on the Session page, in the program started with its Swing interface: a text
 * population and sample in their roles, a weight variable and a classification of the sample.
 * Restore selects the saved choices in the combo box models, which only Swing combo boxes follow.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class SessionTest {

	private static File home;
	private static FileDatasetIF towns;
	private static FileDatasetIF people;

	@BeforeAll
	public static void start() throws Exception {
		home = TestHome.create();
		MainWithGui.main(new String[]{});
		DialogHandler.turnOff();
		towns = load("towns.txt");
		people = load("people.txt");
		CurrentData.population().setActor(towns);
		CurrentData.sample().setActor(people);
	}

	/**
	 * Must run before any Save: with nothing saved, Restore hits the end of the session data, and
	 * Session logs the EOFException instead of restoring.
	 */
	@Test
	@Order(1)
	public void restoreWithoutSavedSessionLogsItsMessage() throws Exception {
		final List<LogRecord> records = new ArrayList<LogRecord>();
		// The handler on Session's own logger catches the record of the failed restore.
		Logger.getLogger(Session.class.getName()).addHandler(new Handler() {
			public void publish(LogRecord record) { records.add(record); }
			public void flush() {}
			public void close() {}
		});
		click("Restore");
		assertEquals(1, records.size());
		assertInstanceOf(EOFException.class, records.get(0).getThrown());
		// A failed restore leaves the sample role as it was.
		assertSame(people, CurrentData.sample().actor());
	}

	@Test
	@Order(2)
	public void restoreBringsBackSavedRolesAndClassification() throws Exception {
		// The weight variables of the sample are offered a moment after the sample is chosen.
		for (int wait = 0; wait < 100 && !"w".equals(CurrentData.sample().weight().actor().nameString()); wait++) {
			// Setting the weight is repeated every 100 ms, up to ten seconds, until the weight
			// reads "w".
			CurrentData.sample().weight().setActor("w");
			Thread.sleep(100);
		}
		final AliasedList<Classifier> classifiers = Main.book().page(TransformationPage.class).classifications().classifiers();
		final Classifier areas = SingleClassification.create(people, people.variable("area"));
		// The classifier list is changed on the GUI thread only, where its listeners are told.
		Background.invokeAndWait(new Runnable() {
			public void run() { classifiers.add(areas); }
		});
		click("Save");

		// Each Restore of the session brings the saved state back.
		for (int restore = 0; restore < 2; restore++) {
			// The sample and the classifications are changed before each Restore, so only the
			// restore can bring back people, w and C(area).
			CurrentData.sample().setActor(towns);
			Background.invokeAndWait(new Runnable() {
				public void run() { classifiers.clear(); }
			});
			// Each pass of the restore lists the saved classification anew.
			Passes passes = new Passes();
			// The listener is added before the click so that the first pass is not missed, and
			// removed after both passes so that later changes are not counted.
			classifiers.addListener(passes);
			click("Restore");
			// Restore runs a second pass two seconds later, after the choices that follow the
			// sample have settled; the second pass of this restore ends before the next change.
			assertTrue(passes.both.await(30, TimeUnit.SECONDS));
			classifiers.removeListener(passes);
			// The weight follows the restored sample a moment later; waits up to ten seconds.
			for (int wait = 0; wait < 100 && !"w".equals(CurrentData.sample().weight().actor().nameString()); wait++)
				Thread.sleep(100);

			assertSame(towns, CurrentData.population().actor());
			assertSame(people, CurrentData.sample().actor());
			assertEquals("w", CurrentData.sample().weight().actor().nameString());
			assertEquals(1, classifiers.size());
			assertEquals("C(area)", classifiers.get(0).nameString());
		}
	}

	/**
	 * Counts the classifications listed, which the list tells its listeners on the GUI thread
	 * after the pass of the restore that listed them.
	 */
	private static class Passes implements AliasedListListener<Classifier> {
		/**
		 * One count for each pass of a restore that lists a classification.
		 */
		final CountDownLatch both = new CountDownLatch(2);

		/**
		 * Only adding one classifier counts; clearing and the other changes leave the latch alone.
		 */
		public boolean add(Classifier element) { both.countDown(); return true; }
		public void add(int index, Classifier element) {}
		public boolean addAll(Collection<? extends Classifier> c) { return true; }
		public void clear() {}
		public boolean remove(Object o) { return true; }
		public Classifier remove(int index) { return null; }
		public boolean removeAll(Collection<?> c) { return true; }
		public Classifier set(int index, Classifier element) { return null; }
	}

	private static void click(final String button) {
		Background.invokeAndWait(new Runnable() {
			// The click runs on the GUI thread, as a user's click would.
			public void run() { SessionPage.get().gui().get(ButtonIF.class, button).doClick(); }
		});
	}

	/**
	 * Imports a text data set of the test resources with the Data page's text importer.
	 */
	private static FileDatasetIF load(String name) throws Exception {
		Path file = new File(home, "tmp/" + name).toPath();
		// The importer reads a file, so the resource is copied into the test home; Files.copy
		// fails if the file is already there.
		Files.copy(Path.of(SessionTest.class.getResource(name).toURI()), file);
		return new DataImporter(new TextImport()).importFile(file.toFile()).get();
	}
}
