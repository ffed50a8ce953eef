package talratia.mixed;

import talratia.Heard;
import talratia.Main;
import talratia.MainWithoutGui;
import talratia.TestHome;
import talratia.algorithms.EstimationAlgorithm;
import talratia.classification.Classifier;
import talratia.classification.SingleClassification;
import talratia.data.DataPage;
import talratia.data.DatasetIF;
import talratia.data.FileDatasetIF;
import talratia.data.imported.Importer;
import talratia.data.role.CurrentData;
import talratia.exception.DialogHandler;
import talratia.mixed.effects.CorrelationSelection;
import talratia.mixed.effects.RandomEffectVec;
import talratia.regression.AuxiliaryVariable;
import talratia.regression.RegressionPage;
import talratia.transformations.TransformationPage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import util.concurrent.Background;
import util.gui.ButtonIF;
import util.gui.ComboBoxIF;
import util.gui.gridbag.GridBag;
import util.tests.TargetedCommand;

/**
 * The book started as MainWithoutGui starts it, with text data sets of the test resources imported
 * by the Data page's text importer, and the steps of the Linear Mixed Model page done through its
 * widgets on the GUI thread.
 */
public class MixedBook {

	public final DataPage data;
	public final MixedPage page;

	public MixedBook() throws Exception {
		TestHome.create();
		MainWithoutGui.main(new String[]{});
		DialogHandler.turnOff();
		data = Main.book().page(DataPage.class);
		page = Main.book().page(MixedPage.class);
	}

	/**
	 * @return the data set imported from the text file of this name in the test resources
	 */
	public FileDatasetIF importText(String name) throws Exception {
		File file = Files.createTempDirectory("mixed").resolve(name).toFile();
		Files.copy(Path.of(getClass().getResource(name).toURI()), file.toPath());
		Importer text = null;
		for (Importer importer : data.importer().importers())
			if (importer.filter().getDescription().equals("Text files"))
				text = importer;
		return text.importFile(file).get();
	}

	/**
	 * Sets the sample, population, response and weight (when not null) and puts the x variables
	 * in the regression of the regression page.
	 */
	public void regression(DatasetIF sample, DatasetIF population, String y, String w, String... x) throws Exception {
		List<Heard> newData = Heard.newData();
		CurrentData.population().setActor(population);
		CurrentData.sample().setActor(sample);
		// The variable roles empty themselves when they hear of the new sample, in the background,
		// so they are set after that.
		Heard.await(newData, "data");
		List<Heard> newVariables = new ArrayList<Heard>();
		newVariables.add(new Heard(CurrentData.sample().response().listeners()));
		CurrentData.sample().response().setActor(y);
		if (w != null) {
			newVariables.add(new Heard(CurrentData.sample().weight().listeners()));
			CurrentData.sample().weight().setActor(w);
		}
		Heard.await(newVariables, "response and weight");
		for (String name : x)
			Main.book().page(RegressionPage.class).modelShown().add(new AuxiliaryVariable(sample, name));
	}

	/**
	 * Adds the classification of a population variable to the classifications of the
	 * Transformations page, which the roles of the random effects offer.
	 */
	public Classifier classification(String variable) {
		DatasetIF population = CurrentData.population().actor();
		Classifier clf = SingleClassification.create(population, population.variable(variable));
		Main.book().page(TransformationPage.class).classifications().classifiers().add(clf);
		return clf;
	}

	/**
	 * Runs the task on the GUI thread and waits for it.
	 */
	public static void gui(Runnable task) {
		Background.invokeAndWait(task);
	}

	/**
	 * Clicks the named button of the grid on the GUI thread.
	 */
	public static void click(final GridBag grid, final String name) {
		gui(() -> grid.get(ButtonIF.class, name).doClick());
	}

	/**
	 * @return whether the named button of the grid is enabled
	 */
	public static boolean enabled(final GridBag grid, final String name) {
		final AtomicReference<Boolean> enabled = new AtomicReference<Boolean>();
		gui(() -> enabled.set(grid.get(ButtonIF.class, name).isEnabled()));
		return enabled.get();
	}

	/**
	 * Waits until the condition holds, at most 30 s.
	 */
	public static boolean await(Callable<Boolean> condition) throws Exception {
		for (int wait = 0; wait < 300; wait++) {
			if (condition.call())
				return true;
			Thread.sleep(100);
		}
		return false;
	}

	/**
	 * Clicks "Create New Model" and waits for the model.
	 */
	public MixedModel create() throws Exception {
		click(page.gui(), "Create New Model");
		await(() -> !page.hasNoModel());
		return page.model();
	}

	/**
	 * Waits until the random part holds the given number of effects and "Models of Effects..."
	 * is enabled.
	 */
	public static void awaitEffects(final MixedModel model, final int count) throws Exception {
		await(() -> model.randomEffects().size() == count && enabled(model.gui(), "Models of Effects..."));
	}

	/**
	 * Clicks "Models of Effects..." and returns the grid of the dialog that opens.
	 */
	public static GridBag openEffectModels(MixedModel model) throws Exception {
		final AtomicReference<GridBag> dialog = new AtomicReference<GridBag>();
		model.randomPart().effectModelDialog().add(new TargetedCommand<GridBag>(EffectModelDialog.effectDialogShowing, GridBag.class) {
			public void command(GridBag grid) {
				dialog.set(grid);
			}
		});
		click(model.gui(), "Models of Effects...");
		await(() -> dialog.get() != null);
		return dialog.get();
	}

	/**
	 * Chooses the named correlation model of the effects in the open dialog of the models of
	 * effects.
	 * @return the grid of the dialog of its parameter, or null when none opens in 3 s
	 */
	public static GridBag correlations(final RandomEffectVec effects, final String name) throws Exception {
		final AtomicReference<GridBag> dialog = new AtomicReference<GridBag>();
		effects.add(new TargetedCommand<GridBag>(CorrelationSelection.dialogOpen, GridBag.class) {
			public void command(GridBag grid) {
				dialog.set(grid);
			}
		});
		gui(() -> effects.correlationSelection().gui().get(ComboBoxIF.class).selectByName(name));
		for (int wait = 0; wait < 30 && dialog.get() == null; wait++)
			Thread.sleep(100);
		return dialog.get();
	}

	/**
	 * Chooses the method in "Fit By", clicks "Fit", waits for the iterations to stop and clicks
	 * "Close" in the dialog of the algorithm, which ends the fit.
	 * @return the algorithm
	 */
	public static EstimationAlgorithm fit(final MixedModel model, final String method) throws Exception {
		final EstimationAlgorithm old = model.algorithm();
		gui(() -> model.estimation().gui().get(ComboBoxIF.class).selectByName(method));
		click(model.estimation().gui(), "Fit");
		await(() -> model.algorithm() != old && model.algorithm().convergenceCriterion().converged());
		final EstimationAlgorithm algorithm = model.algorithm();
		await(() -> {
			final AtomicReference<Boolean> shown = new AtomicReference<Boolean>(false);
			gui(() -> {
				try {
					shown.set(algorithm.gui().get(ButtonIF.class, "Close") != null);
				} catch (RuntimeException notYet) {
				}
			});
			return shown.get();
		});
		click(algorithm.gui(), "Close");
		await(() -> algorithm.future().isDone());
		return algorithm;
	}
}
