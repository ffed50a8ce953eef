package talratia.transformations;

import static org.junit.jupiter.api.Assertions.assertTrue;

import quaneria.PseudoComponentFactory;

import talratia.Main;
import talratia.TestHome;
import talratia.data.DataPage;
import talratia.data.FileDatasetIF;
import talratia.data.imported.Importer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import util.concurrent.Background;
import util.gui.ButtonIF;
import util.gui.CheckBoxIF;
import util.gui.ComponentFactoryProxy;
import util.gui.ComponentIF;
import util.gui.ContainerIF;
import util.gui.DialogIF;
import util.gui.DialogModel;
import util.gui.TextFieldIF;
import util.gui.gridbag.GridBag;

/**
 * The program started as it starts itself, with the text files sample.txt and population.txt of
 * this folder imported by the Data page's importer and set as sample and population, both ticked
 * on the Transformations page. Pseudo components are touched on the GUI thread only.
 */
public class PageDriver {

	public final TransformationPage page;
	public final FileDatasetIF sample;
	public final FileDatasetIF population;
	/** Whether both classify actions were enabled once the data was set, before any box click. */
	public final boolean classifyEnabledOnData;
	private final Recorder recorder = new Recorder();

	public PageDriver(Path dir) throws Exception {
		TestHome.create();
		// As MainWithoutGui starts the program, with pseudo components that also keep the dialogs.
		ComponentFactoryProxy.setFactory(recorder);
		new Main().show();
		DataPage data = Main.book().page(DataPage.class);
		page = Main.book().page(TransformationPage.class);
		sample = load(data, dir, "sample.txt");
		population = load(data, dir, "population.txt");
		// Roles tell their listeners in the background; a listener added last hears last.
		CountDownLatch told = new CountDownLatch(2);
		data.sample().listeners().add(role -> told.countDown());
		data.population().listeners().add(role -> told.countDown());
		data.sample().setActor(sample);
		data.population().setActor(population);
		told.await(10, TimeUnit.SECONDS);
		// Read on the GUI thread before any box is clicked.
		classifyEnabledOnData = read(() -> page.classifications().simpleClassificationAction().isEnabled()
				&& page.classifications().classificationAction().isEnabled());
		// The population box was cleared while the population had no data; the user ticks it.
		gui(() -> page.variables().gui().get(CheckBoxIF.class, "Population").setSelected(true));
	}

	/**
	 * Pseudo components, the dialogs created being kept in order, and the view given to each
	 * scroll pane at its creation.
	 */
	private static class Recorder extends PseudoComponentFactory {
		/**
		 * The GUI thread adds dialogs and views while the test thread reads them, so both
		 * collections take concurrent use.
		 */
		private final List<DialogIF> created = new CopyOnWriteArrayList<DialogIF>();
		private final Map<ComponentIF, ComponentIF> views = new ConcurrentHashMap<ComponentIF, ComponentIF>();

		@Override
		public DialogIF create(DialogModel model) {
			DialogIF dialog = super.create(model);
			created.add(dialog);
			return dialog;
		}

		@Override
		public <T extends ComponentIF> T create(Class<T> type, ComponentIF component) {
			T created = super.create(type, component);
			// Each created component is mapped to the component it was made around, so inside()
			// can reach a scroll pane's view.
			views.put(created, component);
			return created;
		}
	}

	/**
	 * The components inside a container, a scroll pane holding the view it was made with.
	 */
	public List<ComponentIF> inside(ComponentIF container) {
		List<ComponentIF> components = new ArrayList<ComponentIF>();
		if (recorder.views.containsKey(container))
			components.add(recorder.views.get(container));
		if (container instanceof ContainerIF)
			components.addAll(((ContainerIF) container).getGuiComponents());
		return components;
	}

	/**
	 * Waits for the last dialog of the title to show and gives the components inside it.
	 */
	public List<ComponentIF> dialog(String title) throws InterruptedException {
		AtomicReference<DialogIF> shown = new AtomicReference<DialogIF>();
		waitFor(title, () -> {
			// The last showing dialog of the title wins; its panel must exist before its
			// components are read.
			for (DialogIF dialog : recorder.created)
				if (dialog.title().equals(title) && dialog.isShowing() && dialog.model().panel() != null)
					shown.set(dialog);
			return shown.get() != null;
		});
		List<ComponentIF> components = new ArrayList<ComponentIF>();
		// Depth first, each container before its contents.
		gui(() -> collect(shown.get().model().panel(), components));
		return components;
	}

	private static void collect(ComponentIF component, List<ComponentIF> into) {
		into.add(component);
		if (component instanceof ContainerIF)
			for (ComponentIF inner : ((ContainerIF) component).getGuiComponents())
				collect(inner, into);
	}

	/**
	 * Writes the text in the first text field of the components and presses their button of the
	 * text.
	 */
	public static void answer(List<ComponentIF> components, String text, String button) {
		gui(() -> {
			for (ComponentIF component : components)
				if (component instanceof TextFieldIF) {
					((TextFieldIF) component).setText(text);
					// Only the first text field gets the text.
					break;
				}
			for (ComponentIF component : components)
				if (component instanceof ButtonIF && ((ButtonIF) component).getText().equals(button))
					((ButtonIF) component).doClick();
		});
	}

	private static FileDatasetIF load(DataPage data, Path dir, String name) throws Exception {
		Path file = dir.resolve(name);
		// The importer reads a file in the directory; Files.copy fails if the directory already
		// holds the name.
		Files.copy(Path.of(PageDriver.class.getResource(name).toURI()), file);
		// The first importer whose filter accepts the file imports it; with none the driver fails.
		for (Importer importer : data.importer().importers())
			if (importer.filter().accept(file.toFile()))
				return importer.importFile(file.toFile()).get();
		throw new AssertionError("no importer for " + name);
	}

	public static void gui(Runnable task) {
		Background.invokeAndWait(task);
	}

	public static <T> T read(Callable<T> task) {
		AtomicReference<T> value = new AtomicReference<T>();
		gui(() -> {
			try {
				// Checked exceptions are rethrown unchecked; value is set by the time
				// invokeAndWait returns.
				value.set(task.call());
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		return value.get();
	}

	public static void click(GridBag grid, String button) {
		gui(() -> grid.get(ButtonIF.class, button).doClick());
	}

	/**
	 * Waits up to ten seconds for the condition, read on the GUI thread.
	 */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		boolean holds = false;
		// Up to 100 reads, 100 ms apart (about ten seconds), each on the GUI thread; holds keeps
		// the last reading for the assertion.
		for (int wait = 0; wait < 100 && !(holds = read(() -> condition.getAsBoolean())); wait++)
			Thread.sleep(100);
		assertTrue(holds, what);
	}

	/**
	 * Selects the variable and presses "Classify!" on the page.
	 */
	public void classifyByValues(String variable) throws InterruptedException {
		gui(() -> page.variables().select(variable));
		click(page.gui(), "Classify!");
		// The classifier is listed later, so the driver waits for its name.
		waitFor("C(" + variable + ") listed", () -> page.classifications().classifiers().stream()
				.anyMatch(clf -> clf.nameString().equals("C(" + variable + ")")));
	}
}
