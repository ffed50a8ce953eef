/*
 * Drives the Transformations page through its own buttons and dialogs on data imported by a
 * PageDriver, then checks the data sets, the classification list and the output panel. One driver,
 * page and classification list are set up once and shared by all tests, so a classification made
 * in one test may still be listed in the next, and tests find classifiers by name. GUI state is
 * touched and read through gui and read, and each asynchronous job is awaited with waitFor before
 * anything is asserted on it.
 */
package talratia.transformations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static talratia.transformations.PageDriver.answer;
import static talratia.transformations.PageDriver.click;
import static talratia.transformations.PageDriver.gui;
import static talratia.transformations.PageDriver.read;
import static talratia.transformations.PageDriver.waitFor;

import talratia.Main;
import talratia.classes.ClassDef;
import talratia.classification.ClassificationFactory;
import talratia.classification.Classifications;
import talratia.classification.Classifier;
import talratia.classification.CrossClassification;
import talratia.estimation.MethodPage;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.ComboBoxModel;

import matrix.BaseVec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

import util.gui.CheckBoxIF;
import util.gui.ComboBoxIF;
import util.gui.ComponentIF;
import util.tests.TargetedCommand;

/**
 * The jobs of the Transformations page, each run through the page's own buttons on imported data.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
public class TransformationPageTest {

	private PageDriver driver;
	private TransformationPage page;
	private Classifications classifications;

	/**
	 * With the PER_CLASS lifecycle this runs once, on the same instance every test uses, so one
	 * temporary directory and one driver serve the whole class.
	 */
	@BeforeAll
	public void start(@TempDir Path dir) throws Exception {
		driver = new PageDriver(dir);
		page = driver.page;
		classifications = page.classifications();
	}

	@Test
	public void classifyGivesClassPerValueOfferedAsDomains() throws Exception {
		// The driver records whether classifying was enabled once the data were in place; the rest
		// of the test depends on it.
		assertTrue(driver.classifyEnabledOnData);
		driver.classifyByValues("area");
		Classifier clf = classifier("C(area)");
		// One class per distinct value, so area takes exactly the values 1, 2 and 3 in the
		// imported data.
		assertEquals(Arrays.asList("1", "2", "3"), labels(clf));
		// The Method page offers domain variables in a combo box; read fetches it on the GUI
		// thread.
		ComboBoxIF domains = read(() -> Main.book().page(MethodPage.class).domainVariable().gui().get(ComboBoxIF.class));
		assertTrue(read(() -> {
			ComboBoxModel<?> model = domains.getModel();
			boolean found = false;
			for (int k = 0; k < model.getSize(); k++)
				found |= model.getElementAt(k) == clf;
			return found;
		}));
	}

	@Test
	public void renameAndDeleteVariableInBothDataSets() throws Exception {
		gui(() -> page.variables().select("size"));
		click(page.operations().gui(), "Rename");
		answer(driver.dialog("Talratia - Rename Variable"), "width", "OK");
		// A rename applies to the variable in both the sample and the population, and it finishes
		// only after the click returns.
		waitFor("renamed", () -> driver.sample.contains("width") && driver.population.contains("width"));
		assertFalse(driver.sample.contains("size") || driver.population.contains("size"));

		// The pseudo confirmation answers yes.
		gui(() -> page.variables().select("id"));
		click(page.operations().gui(), "Delete");
		waitFor("deleted", () -> !driver.sample.contains("id") && !driver.population.contains("id"));
	}

	@Test
	public void crossClassifyTwoClassifications() throws Exception {
		driver.classifyByValues("area");
		driver.classifyByValues("type");
		gui(() -> {
			page.variables().clearSelection();
			classifications.list().setSelectedNames(Arrays.asList("C(area)", "C(type)"));
		});
		click(classifications.gui(), "Classify");
		// The crossing ends when it lists its cross classifications and opens the gate of the
		// classifications.
		waitFor("crossed", () -> crosses() > 0 && classifications.gate().isOpen());
		// Crossing two selected classifications adds exactly one cross classification.
		assertEquals(1, crosses());
		// Three area classes times two type classes give six cross classes.
		assertEquals(6, classifier("C(area) x C(type)").size());
	}

	@Test
	public void editRenameAndDeleteClassification() throws Exception {
		driver.classifyByValues("area");
		// The position is taken before editing, and the edited classifier is looked up by it
		// afterwards rather than by the old reference.
		int index = classifications.classifiers().indexOf(classifier("C(area)"));
		AtomicReference<ClassificationFactory> editor = new AtomicReference<ClassificationFactory>();
		// Catches the edit dialog when it opens, so the test can drive it; the holder lets the
		// listener hand the dialog back to the waiting test.
		classifications.add(new TargetedCommand<ClassificationFactory>(Classifications.classifierDialogOpen, ClassificationFactory.class) {
			public void command(ClassificationFactory opened) {
				editor.set(opened);
			}
		});
		gui(() -> classifications.list().setSelectedName("C(area)"));
		click(classifications.gui(), "Edit");
		waitFor("edit dialog", () -> editor.get() != null);
		// Classes 1 and 2 are joined into one.
		gui(() -> editor.get().classTable().setRowSelectionInterval(0, 1));
		click(editor.get().gui(), "Create");
		click(editor.get().gui(), "Accept and Close");
		// Joining classes 1 and 2 of the three area classes leaves two.
		waitFor("edited", () -> classifications.classifiers().get(index).size() == 2);
		Classifier edited = classifications.classifiers().get(index);
		assertEquals("C(area)", edited.nameString());
		// Units with area 1 and area 2 now land in the same class.
		assertEquals(edited.classify(area(1)), edited.classify(area(2)));

		gui(() -> classifications.list().setSelectedName("C(area)"));
		click(classifications.gui(), "Rename");
		answer(driver.dialog("Talratia - Rename Classifier"), "region", "OK");
		// The rename changes the same classifier object rather than adding a new one.
		waitFor("renamed", () -> edited.nameString().equals("region"));

		gui(() -> classifications.list().setSelectedName("region"));
		click(classifications.gui(), "Delete");
		waitFor("deleted", () -> !classifications.classifiers().contains(edited));
	}

	@Test
	public void indicatorsOfClassesInBothDataSets() throws Exception {
		driver.classifyByValues("area");
		gui(() -> classifications.list().setSelectedName("C(area)"));
		click(classifications.gui(), "Indicators");
		waitFor("indicators", () -> driver.sample.contains("I(area = 3)") && driver.population.contains("I(area = 3)"));
		// The sample has six units, and only the first and fourth have area 1.
		assertEquals(Arrays.asList(1.0, 0.0, 0.0, 1.0, 0.0, 0.0), values(driver.sample.variable("I(area = 1)")));
		// The sum of an indicator counts its units: 17 population units have area 2.
		assertEquals(17, driver.population.variable("I(area = 2)").toVec().sum(), 1e-12);
	}

	@Test
	public void disabledVariablesKeepTheirDataBoxesDisabled() throws Exception {
		page.variables().setEnabled(false);
		// Disabling the variable list must also disable its Sample and Population boxes; the test
		// enables them again for the tests that follow.
		waitFor("boxes disabled", () -> !dataBox("Sample").isEnabled() && !dataBox("Population").isEnabled());
		page.variables().setEnabled(true);
		waitFor("boxes enabled", () -> dataBox("Sample").isEnabled() && dataBox("Population").isEnabled());
	}

	private CheckBoxIF dataBox(String name) {
		return page.variables().gui().get(CheckBoxIF.class, name);
	}

	@Test
	public void tablesOfVariableAndClassificationInOutput() throws Exception {
		driver.classifyByValues("area");
		Main.book().setSelected(TransformationPage.class);
		gui(() -> {
			page.variables().select("type");
			classifications.list().setSelectedName("C(area)");
		});
		click(page.gui(), "Tables");
		// Output panel, its scroll pane, the panel of tables: descriptions and class means in both
		// data sets, the frequencies of the classes in both, and the closing empty tabulation.
		waitFor("tables shown", () -> tables().size() == 6);
	}

	/**
	 * Descends three container levels below the output panel, through output, scroll pane and
	 * table panel, and collects each child of the last level as a table.
	 */
	private List<ComponentIF> tables() {
		List<ComponentIF> found = new ArrayList<ComponentIF>();
		for (ComponentIF output : driver.inside(page.output().gui().container()))
			for (ComponentIF scroller : driver.inside(output))
				for (ComponentIF panel : driver.inside(scroller))
					found.addAll(driver.inside(panel));
		return found;
	}

	private List<Double> values(BaseVec variable) {
		List<Double> values = new ArrayList<Double>();
		for (int k = 0; k < variable.dim(); k++)
			values.add(variable.elem(k));
		return values;
	}

	/**
	 * The values of a unit as classify takes them: only the area variable is set.
	 */
	private Map<String, Number> area(Number value) {
		Map<String, Number> values = new HashMap<String, Number>();
		values.put("area", value);
		return values;
	}

	private List<String> labels(Classifier clf) {
		List<String> labels = new ArrayList<String>();
		for (ClassDef cls : clf.classes())
			labels.add(cls.label());
		return labels;
	}

	private int crosses() {
		int count = 0;
		for (Classifier clf : classifications.classifiers())
			if (clf instanceof CrossClassification)
				count++;
		return count;
	}

	/**
	 * A missing name fails the test at once instead of returning null.
	 */
	private Classifier classifier(String name) {
		for (Classifier clf : classifications.classifiers())
			if (clf.nameString().equals(name))
				return clf;
		throw new AssertionError(name + " not listed");
	}
}
