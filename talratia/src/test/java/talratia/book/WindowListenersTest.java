package talratia.book;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static talratia.transformations.PageDriver.waitFor;

import talratia.Main;
import talratia.MainWithGui;
import talratia.TestHome;
import talratia.classification.Classifications;
import talratia.classification.Classifier;
import talratia.classification.SingleClassification;
import talratia.data.FileDatasetIF;
import talratia.data.imported.DataImporter;
import talratia.data.imported.TextImport;
import talratia.data.role.CurrentData;
import talratia.estimation.DomainEstimator;
import talratia.estimation.MethodPage;
import talratia.exception.DialogHandler;
import talratia.exception.ErrorLogger;
import talratia.regression.RegressionPage;
import talratia.regression.RegressionProxy;
import talratia.regression.modelgroups.ModelGroupPage;
import talratia.transformations.TransformationPage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import util.concurrent.Background;
import util.gui.ButtonIF;

/**
 * Choices in the program started with its Swing interface whose listeners run in the background:
 * the window parts they change are set on the event thread, where Swing components accept them,
 * and nothing is logged as severe. The data sets are people.txt and towns.txt of the session tests.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class WindowListenersTest {

	/**
	 * Records may be published from background threads while the tests read the list.
	 */
	private static final List<LogRecord> severe = Collections.synchronizedList(new ArrayList<LogRecord>());
	private static FileDatasetIF people;
	private static FileDatasetIF towns;

	@BeforeAll
	public static void start() throws Exception {
		File home = TestHome.create();
		MainWithGui.main(new String[]{});
		DialogHandler.turnOff();
		// Records from before this point are not collected. The list is never cleared, so a severe
		// record in one test also fails the tests after it.
		ErrorLogger.get().addHandler(new Handler() {
			public void publish(LogRecord record) {
				if (record.getLevel() == Level.SEVERE) severe.add(record);
			}
			public void flush() {}
			public void close() {}
		});
		// Loaded once; the later tests rely on the state left by earlier ones, in the given order.
		people = load(home, "people.txt");
		towns = load(home, "towns.txt");
	}

	/**
	 * The sample chosen first, with the Sample box of the Transformations page ticked, enables
	 * Classify... and then Classify!.
	 */
	@Test
	@Order(1)
	public void choosingTheSampleEnablesClassify() throws Exception {
		final Classifications classifications = Main.book().page(TransformationPage.class).classifications();
		// Set from the test thread; the listeners that enable the action run in the background.
		CurrentData.sample().setActor(people);
		waitFor("Classify! enabled", () -> classifications.simpleClassificationAction().isEnabled());
		// Compared with an empty list so a failure prints the records.
		assertEquals(new ArrayList<LogRecord>(), severe);
	}

	/**
	 * A classification of three classes chosen on the Model Groups page enables Create New Groups.
	 * The test listens to the action after its button, so it hears of the change once the button
	 * has taken it.
	 */
	@Test
	@Order(2)
	public void choosingGroupsEnablesCreateNewGroups() throws Exception {
		final Classifier areas = SingleClassification.create(people, people.variable("area"));
		final ModelGroupPage page = Main.book().page(ModelGroupPage.class);
		final AtomicBoolean enabled = new AtomicBoolean();
		// Registration and selection run as one step, so the listener is in place before the
		// selection can change the action.
		Background.invokeAndWait(() -> {
			Main.book().page(TransformationPage.class).classifications().classifiers().add(areas);
			((AbstractButton) page.gui().get(ButtonIF.class, "Create New Groups")).getAction()
					.addPropertyChangeListener(event -> enabled.set(Boolean.TRUE.equals(event.getNewValue())));
			page.modelGroupSelection().setSelectedItem(areas);
		});
		waitFor("Create New Groups enabled", enabled::get);
		assertEquals(new ArrayList<LogRecord>(), severe);
	}

	/**
	 * Modify Name of an estimator on the Domain Estimation page, answered with a name and OK,
	 * renames it and closes the dialog. The sample is the one chosen first; choosing it again
	 * would empty the list of estimators.
	 */
	@Test
	@Order(3)
	public void modifyNameRenamesTheEstimator() throws Exception {
		// Only the population changes; choosing the sample again would empty the estimator list.
		CurrentData.population().setActor(towns);
		final MethodPage page = Main.book().page(MethodPage.class);
		page.domainVariable().setActor(SingleClassification.create(towns, towns.variable("area")));
		page.setSelected("HT", new RegressionProxy("OLS",
				Main.book().page(RegressionPage.class).modelShown().results()));
		final DomainEstimator ht = page.estimator("HT");
		// Selects the one-entry list naming HT, so Modify Name acts on that estimator.
		waitFor("HT listed", () -> {
			for (JList<?> list : inside(Main.frame(), JList.class))
				if (list.getModel().getSize() == 1 && String.valueOf(list.getModel().getElementAt(0)).contains("HT has")) {
					list.setSelectedIndex(0);
					return true;
				}
			return false;
		});
		Background.invokeAndWait(() -> page.gui().get(ButtonIF.class, "Modify Name").doClick());
		final AtomicReference<JDialog> dialog = new AtomicReference<JDialog>();
		waitFor("name dialog", () -> {
			for (Window window : Window.getWindows())
				if (window.isShowing() && window instanceof JDialog
						&& "Talratia - Add Suffix to the Name of Estimator".equals(((JDialog) window).getTitle()))
					dialog.set((JDialog) window);
			return dialog.get() != null;
		});
		// The first text field of the dialog takes the name.
		Background.invokeAndWait(() -> {
			inside(dialog.get(), JTextField.class).get(0).setText("mine");
			for (JButton button : inside(dialog.get(), JButton.class))
				if (button.getText().equals("OK")) button.doClick();
		});
		// The dialog closing marks the rename as done, so the name is read after it.
		waitFor("dialog closed", () -> !dialog.get().isShowing());
		assertEquals("mine", ht.name().toShortString());
		assertEquals(new ArrayList<LogRecord>(), severe);
	}

	/**
	 * Depth first, nested matches included. Unlike PrintScreenTest.find, it gives every match.
	 */
	private static <T extends Component> List<T> inside(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) found.add(type.cast(component));
			if (component instanceof Container) found.addAll(inside((Container) component, type));
		}
		return found;
	}

	/**
	 * Imports a text data set of the session tests with the Data page's text importer.
	 */
	private static FileDatasetIF load(File home, String name) throws Exception {
		// Copied into the home's tmp folder; each run has a new home, so the target never exists
		// yet.
		Path file = new File(home, "tmp/" + name).toPath();
		Files.copy(Path.of(WindowListenersTest.class.getResource("/talratia/session/" + name).toURI()), file);
		return new DataImporter(new TextImport()).importFile(file.toFile()).get();
	}
}
