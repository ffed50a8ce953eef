/*
 * Drives the application's pages through their GUI controls to run a whole estimation job inside a
 * test, from choosing the data to reading back domain estimates. The constructor starts the
 * application through its no-GUI entry point, and setUp collects the book's pages into fields that
 * every step helper uses. Steps run in page order: sample and population, response, weights and
 * classifications, regression fits, the mixed model, then domain estimators. Each step clicks
 * buttons, picks combo entries or ticks boxes, then polls until the application shows the change,
 * and records a matching setting in the EurareaJob held in eurarea. Later steps read what earlier
 * ones left in the fields: modelOfEstimator needs the fits and proxies from okRegression and the
 * proxy from fitMixed.
 */
package talratia.tests;

import talratia.Main;
import talratia.MainWithoutGui;
import talratia.book.BookIF;
import talratia.classification.ClassificationFactory;
import talratia.classification.Classifications;
import talratia.classification.Classifier;
import talratia.classification.CrossClassification;
import talratia.classification.SingleClassification;
import talratia.data.DataPage;
import talratia.data.DatasetIF;
import talratia.data.FileDatasetIF;
import talratia.data.Variables;
import talratia.data.imported.DataImporter;
import talratia.data.imported.Importer;
import talratia.data.imported.SasImport;
import talratia.data.role.CurrentData;
import talratia.data.role.Response;
import talratia.data.role.Weight;
import talratia.design.StratumVariable;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainIF;
import talratia.domain.DomainVec;
import talratia.estimation.DomainEstimator;
import talratia.estimation.MethodPage;
import talratia.exception.DialogHandler;
import talratia.exception.DomException;
import talratia.mixed.EffectModelDialog;
import talratia.mixed.MixedModel;
import talratia.mixed.MixedModelProxy;
import talratia.mixed.MixedPage;
import talratia.mixed.effects.CorrelationSelection;
import talratia.mixed.effects.RandomEffectVec;
import talratia.mixed.effects.RegionalCoordinates;
import talratia.mixed.effects.TimeSpecification;
import talratia.mixed.roles.Time;
import talratia.models.ModelProxy;
import talratia.regression.AuxiliaryVariable;
import talratia.regression.InteractiveLinearRegression;
import talratia.regression.LinearRegression;
import talratia.regression.RegressionPage;
import talratia.regression.RegressionProxy;
import talratia.regression.modelgroups.ModelGroupPage;
import talratia.roles.Role;
import talratia.transformations.DeleteVariable;
import talratia.transformations.RenameVariable;
import talratia.transformations.TransformationPage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ComboBoxModel;

import matrix.Vec;

import solnetor.Assert;
import solnetor.TestCase;
import solnetor.messages.TestException;

import util.concurrent.Background;
import util.concurrent.SmallGuiTask;
import util.contract.PreCondition;
import util.exceptions.InternalException;
import util.gui.ButtonIF;
import util.gui.CheckBoxIF;
import util.gui.ComboBoxIF;
import util.gui.ListIF;
import util.gui.ListModelIF;
import util.gui.TextFieldIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.name.MutablyNamed;
import util.serialize.ObjectFile;
import util.tests.Expectation;
import util.tests.TargetedCommand;
import util.tests.TargetedExpectation;

/**
 * Test base that keeps the pages, the job record, the two regression copies and the three model
 * proxies in fields, so a step can use what an earlier step built.
 */
public class TestEndToEnd extends TestCase {

    /**
     * Book taken from Main in setUp; every page field below comes from it.
     */
    public BookIF book;
    public DataPage data;
    public TransformationPage transformations;
    public RegressionPage regressionPage;
    public ModelGroupPage modelGroupPage;
    public MixedPage mixedPage;
    public MethodPage methodPage;
    /**
     * Job record of the choices made so far; setUp replaces it, so settings from an earlier test
     * are not carried over.
     */
    public EurareaJob eurarea;
    /**
     * Copy of the regression page's model with weights off; set by okRegression and selectX and
     * checked by modelOfEstimator for regression-based estimators.
     */
    protected LinearRegression OLS_fit;
    /**
     * Copy of the same model with weights on; GREG estimates use its proxy.
     */
    protected LinearRegression WLS_fit;
    /**
     * Wraps the fitted mixed model's results; fitMixed sets it, and both modelOfEstimator and
     * estimator read it, so those need fitMixed to have run.
     */
    protected MixedModelProxy mixedProxy;
    /**
     * Built only in okRegression, from the fitted results of OLS_fit and WLS_fit.
     */
    protected RegressionProxy OLS_proxy;
    protected RegressionProxy WLS_proxy;

    /**
     * Each new test instance starts the application with an empty argument array; setUp then
     * reaches it through Main.book().
     */
    public TestEndToEnd() {
        MainWithoutGui.main(new String[]{});
    }

    @Override
    public void setUp() {
        try {
            // The book comes from the running application; the pause that follows uses
            // Thread.sleep directly, so it lasts a full second and is not capped like the sleep
            // helper.
            book = Main.book();
            Thread.currentThread().sleep(1000);
            data = book.page(DataPage.class);
            transformations = book.page(TransformationPage.class);
            regressionPage = book.page(RegressionPage.class);
            modelGroupPage = book.page(ModelGroupPage.class);
            mixedPage = book.page(MixedPage.class);
            methodPage = book.page(MethodPage.class);
            // Called once per setUp, after the pages are looked up and before any step runs.
            DialogHandler.turnOff();
            // Fresh record per test, so keys set by one test never appear in the next test's job.
            eurarea = new EurareaJob();

        } catch (java.lang.InterruptedException ex) {
            // If the pause is interrupted, the page fields after it stay null and the error is
            // only logged, so later steps would find no pages.
            Logger.getLogger("global").log(Level.SEVERE, null, ex);
        }
    }

    public EurareaJob eurarea() {
        return eurarea;
    }

    // waits at most 5 ms, whatever is asked
    protected void sleep(int ms) throws InterruptedException {
        Thread.currentThread().sleep(Math.min(5, ms));

    }

    /**
     * Finds the named button on the object's grid and clicks it, allowing 1.0 second for it to
     * become enabled.
     */
    protected void click(Gui guiObject, String name) throws InterruptedException {
        click(guiObject, name, 1.0);
    }

    protected void click(Gui guiObject, String name, final double seconds) throws InterruptedException {
        click(guiObject.gui(), name, seconds);
    }

    /**
     * The lookup by name and the click are written inside a SmallGuiTask body; an interruption
     * there is printed rather than passed to the caller.
     */
    protected void click(GridBag grid, final String name, final double seconds) throws InterruptedException {
        new SmallGuiTask() {

            public void run() {
                try {
                    click(grid.get(ButtonIF.class, name), seconds);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }

        };
    }

    /**
     * Clicks the only button type lookup on the object's grid, without a name, so the grid is
     * expected to hold one button that matters.
     */
    protected void click(Gui guiObject, final double seconds) throws InterruptedException {
        System.out.println("click: current thread:" + Thread.currentThread());
        click(guiObject.gui(), seconds);
    }

    protected void click(GridBag grid, final double seconds) throws InterruptedException {
        click(grid.get(ButtonIF.class), seconds);
    }

    /**
     * Runs in two Background.invokeAndWait steps: the first makes sure the button is enabled, the
     * second clicks it, so the click comes only after enabling has finished.
     */
    protected void click(final ButtonIF button, final double seconds) throws InterruptedException {
        int wait = 100;
        Background.invokeAndWait(new Runnable() {

            public void run() {
                double sum = 0.0;
                // A disabled button is switched on before the check loop, so the loop normally
                // exits at once.
                if (!button.isEnabled()) {
                    button.setEnabled(true);
                }
                // sum grows by 0.1 on each pass and the loop does not sleep, so the bound counts
                // passes, not time: with seconds = 10.0 the InternalException comes after about a
                // hundred passes that still see the button disabled.
                while (!button.isEnabled()) {
                    sum += 0.1;
                    if (sum > seconds) {
                        throw new InternalException("Time waited: " + seconds + "s");
                    }
                }
            }
        });
        // Clicking in its own invokeAndWait keeps it after the enabling step above.
        Background.invokeAndWait(new Runnable() {

            public void run() {
                button.doClick();
            }
        });
    }

    /**
     * Uses the first combo box found on the object's grid.
     */
    protected void selectInBox(Gui object, String name) {
        selectInBox(object.gui().get(ComboBoxIF.class), name);
    }

    /**
     * Selects the first entry whose text or short name equals name; the scan and selection are
     * written inside a SmallGuiTask body.
     */
    protected void selectInBox(ComboBoxIF box, final String name) {
        new SmallGuiTask() {

            public void run() {
                ComboBoxModel model = box.getModel();
                System.out.println("selectInBox " + name);
                System.out.println("selectInBox, model size=" + model.getSize());
                boolean found = false;
                for (int k = 0; k < model.getSize(); k++) {
                    Object elem = model.getElementAt(k);
                    System.out.println("selectinbox, elem=" + elem);
                    // A null entry never matches by text; any other entry matches when its
                    // toString equals name exactly.
                    boolean accepted = elem != null && elem.toString().equals(name);
                    // An entry that is MutablyNamed also matches by its short name, so a
                    // classifier can be picked by "C(x)" even when its toString differs.
                    if (elem instanceof MutablyNamed) {
                        accepted |= MutablyNamed.class.cast(elem).name().toShortString().equals(name);
                    }
                    if (accepted) {
                        box.setSelectedItem(elem);
                        found = true;
                        // Stops at the first match, so with duplicate names the earliest entry is
                        // the one selected.
                        break;
                    }
                }
                // When nothing matches, a stack trace naming the value is printed before the
                // assertion below throws.
                if (!found) {
                    new Exception("Not selected in box: " + name).printStackTrace();
                }
                Assert.assertTrue(found);

            }
        };
    }

    /**
     * Forces the box enabled and selected in an invokeAndWait step, then fires doClick from the
     * calling thread once that step is done.
     */
    protected void selectCheckBox(final CheckBoxIF box) {
        Background.invokeAndWait(new Runnable() {
            public void run() {
                box.setEnabled(true);
                box.setSelected(true);
            }
        });
        // The click follows the forced state, so the box's listeners react after it has been set.
        box.doClick();
    }

    /**
     * Same two-step pattern as selectCheckBox, but with the selection forced off before the click.
     */
    protected void unselectCheckBox(final CheckBoxIF box) {
        Background.invokeAndWait(new Runnable() {
            public void run() {
                box.setEnabled(true);
                box.setSelected(false);
            }
        });
        box.doClick();
    }

    public DatasetIF sample() {
        return data.sampleData();
    }

    public DatasetIF population() {
        return data.populationData();
    }

    /**
     * Adds the dataset to the data list first, so the name lookup in the String overload can find
     * it.
     */
    public void setSample(DatasetIF dataset) throws InterruptedException {
        data.datalist().add(dataset);
        sleep(200);
        setSample(dataset.nameString());
    }

    /**
     * Makes the named dataset the sample when it is not already, then records it in the job.
     */
    public void setSample(final String dataset) throws InterruptedException {
        sleep(500);
        // Reads the current sample's name, so a sample must already be set when this runs.
        if (!sample().nameString().equals(dataset)) {
            System.out.println("setsample1");
            data.datalist().list();
            System.out.println("setsample2");
            System.out.println("datalist: " + data.datalist().dataSets());
            System.out.println("datalist.get(0).name:" + data.datalist().dataSets().get(0).nameString());
            // Looks the dataset up by name in the data list and hands it to the sample role.
            DatasetIF set = data.datalist().get(dataset);
            System.out.println("got from datalist: " + set);
            data.sample().setActor(set);
            sleep(500);
            // Polls with no time limit until the sample role reports the new name; each pass
            // sleeps for the capped helper time.
            while (!data.sample().actor().nameString().equals(dataset)) {
                sleep(100);
            }
            assertEquals(data.sample().actor().nameString(), dataset);

            // Ticks the "Sample" box on the variables panel so that panel shows the newly chosen
            // sample's variables.
            new SmallGuiTask() {
                public void run() {
                    transformations.variables().gui().get(CheckBoxIF.class, "Sample").setSelected(true);
                    transformations.variables().gui().get(CheckBoxIF.class, "Sample").doClick();
                }
            };
        }
        // Recorded even when the dataset was already the sample; for a dataset named "s" the job
        // gets "sample=a.s".
        eurarea.set("sample=a." + dataset);
    }

    /**
     * Selects the current sample in the data list and clicks the sample role's button, then
     * asserts that no sample remains; with no sample set, only the assertion runs.
     */
    public void emptySample() throws InterruptedException {
        if (data.sample().actor() != null) {
            ListIF<DatasetIF> list = data.datalist().list();
            list.setSelectedValue(data.datalist().get(data.sample().actor().nameString()), true);
            click(data.sample(), 10.0);
        }
        assertEquals(data.sample().actor(), null);
    }

    public void setPopulation(DatasetIF dataset) throws InterruptedException {
        data.datalist().add(dataset);
        sleep(200);
        setPopulation(dataset.nameString());
    }

    /**
     * Same flow as setSample(String), but polls by comparing the role's dataset object with the
     * data list's entry, and records "population=a.<name>".
     */
    public void setPopulation(String dataset) throws InterruptedException {
        // Reads the current population's name, so a population must already be set.
        if (!data.population().actor().nameString().equals(dataset)) {
            data.datalist().list();
            data.population().setActor(data.datalist().get(dataset));
            sleep(200);
            // No time limit; sleeps between checks until the population role holds the exact
            // dataset object listed under that name.
            while (!data.population().actor().equals(data.datalist().get(dataset))) {
                sleep(200);
            }
            assertEquals(data.population().actor(), data.datalist().get(dataset));
        }
        eurarea.set("population=a." + dataset);
    }

    /**
     * Mirrors emptySample for the population role, then asserts that no population remains.
     */
    public void emptyPopulation() throws InterruptedException {
        ListIF<DatasetIF> list = data.datalist().list();
        if (data.population().actor() != null) {
            list.setSelectedValue(data.datalist().get(data.population().actor().nameString()), true);
            click(data.population(), 10.0);
        }

        assertEquals(data.population().actor(), null);
    }

    /**
     * Moves to the transformations page, allowing 10 seconds for the button to become enabled.
     */
    public void okData() throws InterruptedException {
        click(data, "To Transformations", 10.0);
    }

    public void okTransformations() throws InterruptedException {
        click(transformations, "To Regression", 10.0);
    }

    /**
     * Renames a sample variable through the Rename dialog, driven by a queued command rather than
     * by clicks from here.
     */
    public void renameVariableInSample(final String old, final String newName, Expectation expected) throws InterruptedException {
        // Ticks the "sampleButton" box so the variable list shows sample variables before old is
        // selected.
        CheckBoxIF sampleBox = transformations.variables().gui().get(CheckBoxIF.class, "sampleButton");
        sampleBox.setSelected(true);
        sampleBox.doClick();
        Thread.currentThread().sleep(400);
        transformations.variables().select(old);
        Thread.currentThread().sleep(200);

        // The command and the expectation are both added before Rename is clicked, so they are in
        // place when the dialog raises RenameVariable.opened.
        final RenameVariable rename = transformations.operations().operation(RenameVariable.class);
        // Receives the dialog's grid, types the new name into its first text field and presses OK
        // once that button is enabled.
        rename.add(new TargetedCommand<GridBag>(RenameVariable.opened, GridBag.class) {

            public void command(GridBag gui) throws InterruptedException {
                gui.get(TextFieldIF.class).setText(newName);
                ButtonIF ok = gui.get(ButtonIF.class, "OK");

                // Polls with no time limit until typing the name has enabled OK.
                while (!ok.isEnabled()) {
                    sleep(100);
                }
                Assert.assertTrue(gui.get(ButtonIF.class, "OK").isEnabled());
                gui.get(ButtonIF.class, "OK").doClick();
                System.out.println("rename command executed");
            }
        });
        // The caller's expectation is queued on the same operation, after the command.
        rename.add(expected);
        // This click opens the dialog that runs the queued command.
        transformations.operations().gui().get(ButtonIF.class, "Rename").doClick();
    }

    /**
     * Uses the same sample-selection steps as renameVariableInSample, then presses the delete
     * operation's trigger button, with no dialog step.
     */
    public void deleteVariableInSample(String name) throws InterruptedException {
        CheckBoxIF sampleBox = transformations.variables().gui().get(CheckBoxIF.class, "sampleButton");
        sampleBox.setSelected(true);
        sampleBox.doClick();
        Thread.currentThread().sleep(400);
        transformations.variables().select(name);
        Thread.currentThread().sleep(200);

        DeleteVariable delete = transformations.operations().operation(DeleteVariable.class);
        delete.trigger().gui().get(ButtonIF.class).doClick();
    }

    /**
     * Picks the response variable in the sample's response box when it differs, waits until the
     * role shows it, and records it as "y" in the job.
     */
    public void setResponse(final String name) throws InterruptedException {
        System.out.println("set response1");
        // Compares by nameString here, while the wait below compares by short name, so both forms
        // must agree with name for the step to finish.
        if (!CurrentData.sample().response().actor().nameString().equals(name)) {
            sleep(200);
            System.out.println("set response2");
            new SmallGuiTask() {
                public void run() {
                    selectInBox((Response) CurrentData.sample().response(), name);
                }
            };
            System.out.println("set response3");
        }
        System.out.println("response.name=" + CurrentData.sample().response().actor().nameString());
        // Polls with no time limit; an absent response actor or a name that never appears leaves
        // this waiting.
        while (!CurrentData.sample().response().actor().name().toShortString().equals(name)) {
            sleep(100);
        }
        System.out.println("set response4");
        eurarea.set("y", name);

    }

    /**
     * Reselects the entry with the current response's name in the response box, then pauses
     * briefly; with no response set it only pauses.
     */
    public void emptyResponse() throws InterruptedException {
        if (CurrentData.sample().response().actor() != null) {
            String current = CurrentData.sample().response().actor().nameString();
            selectInBox((Response) CurrentData.sample().response(), current);
        }

        sleep(100);
    }

    /**
     * Picks the stratum variable in the design's first combo box; nothing is recorded in the job.
     */
    public void setStrata(String name) {
        ComboBoxIF box = StratumVariable.get().gui().get(ComboBoxIF.class);
        selectInBox(box, name);
    }

    public void setDesign(String name) {
        data.useDesign(name);
    }

    /**
     * Picks the domain size variable and records it as "regionsize".
     */
    public void setCellSize(String name) {
        selectInBox(CurrentData.population().cellSize(), name);
        // If the role is still empty after the first pick, the same pick is tried once more.
        if (CurrentData.population().cellSize().isEmpty()) {
            selectInBox(CurrentData.population().cellSize(), name);
        }

        eurarea.set("regionsize", name);
    }

    public void setWeight(String name) throws InterruptedException {
        // The weight is set on the role by name, without going through a combo box.
        CurrentData.sample().weight().setActor(name);
        // In the job file, the "Talratia calculates" weight is recorded as "srswor"; any other name
        // is recorded unchanged.
        if (name.equals("Talratia calculates")) {
            eurarea.set("weights", "srswor");
        } else {
            eurarea.set("weights", name);
        }
    }

    public void emptyWeight() throws InterruptedException {
        if (CurrentData.sample().weight().actor() != null) {
            String current = CurrentData.sample().weight().actor().nameString();
            selectInBox((Weight) CurrentData.sample().weight(), current);
        }
        sleep(100);
    }

    /**
     * Wraps one role in a list for the list-based classify.
     */
    public void classify(String name, Role<DatasetIF> type) throws InterruptedException {
        List<Role<DatasetIF>> list = new ArrayList();
        list.add(type);
        classify(name, list);
    }

    /**
     * Wraps two roles, in the given order, for the list-based classify.
     */
    public void classify(String name, Role<DatasetIF> type, Role<DatasetIF> type2) throws InterruptedException {
        List<Role<DatasetIF>> list = new ArrayList();
        list.add(type);
        list.add(type2);
        classify(name, list);
    }

    /**
     * Builds a one-variable classifier on the sample and adds it to the classifications list model
     * on the calling thread.
     */
    public void addClassification(String variable) {
        final Classifier clf = SingleClassification.create(CurrentData.sample().actor(), CurrentData.sample().actor().variable(variable));
        classifications().list().getListModel().add(clf);
    }
    /**
     * Same as addClassification, but the classifier is built on the population's variable and the
     * add is written inside a SmallGuiTask body.
     */
    public void addPopulationClassification(String variable) {
        final Classifier clf = SingleClassification.create(CurrentData.population().actor(), CurrentData.population().actor().variable(variable));
        new SmallGuiTask() {
            public void run() {
                classifications().list().getListModel().add(clf);
            }
        };
    }

    /**
     * Adds only the cross classification of the two sample variables; the two single classifiers
     * are built as its parts and not added alone.
     */
    public void addClassification(String variable, String another) throws DomException {
        PreCondition.notNull(CurrentData.sample().actor());
        Classifier clf = SingleClassification.create(CurrentData.sample().actor(), CurrentData.sample().actor().variable(variable));
        Classifier clf2 = SingleClassification.create(CurrentData.sample().actor(), CurrentData.sample().actor().variable(another));
        Classifier cross = new CrossClassification(clf, clf2);
        classifications().list().getListModel().add(cross);
    }

    /**
     * Ticks each role's box on the variables panel, selects the variable, and, unless "C(name)" is
     * already first in the list, runs the classifier dialog through a queued command.
     */
    public void classify(final String name, List<Role<DatasetIF>> types) throws InterruptedException {
        PreCondition.checkR(types != null && types.size() > 0, "types");

        // Read again from the running book, not from the field of the same name.
        TransformationPage
                transformations = Main.book().page(TransformationPage.class);

        for (Role<DatasetIF> type : types) {
            // The box name is the first whitespace-separated token of the role's name, so a role
            // named "Sample data" would pick the box "Sample".
            final Scanner nameScanner = new Scanner(type.nameString());
            System.out.println("classify: type.name " + type.nameString());

            Background.invokeAndWait(new Runnable() {
                public void run() {
                    CheckBoxIF box = transformations.variables().gui().get(CheckBoxIF.class, nameScanner.next());
                    box.setEnabled(true);
                    box.setSelected(true);
                    box.doClick();
                }
            });

        }

        System.out.println("classify 1");
        transformations.variables().select(name);

        System.out.println("classify 2");

        boolean exists = false;
        final ListModelIF<talratia.classification.Classifier> model = transformations.classifications().list().getListModel();
        // Only the list's first entry is checked, so a matching classifier further down the list
        // is not seen here.
        if (model.getSize() > 0 && model.getElementAt(0).name().toShortString().equals("C(" + name + ")")) {
            exists = true;
        }
        transformations.classifications().list().clearSelection();
        System.out.println("classify 3");
        if (!exists) {
            // Queued before Classify is clicked, so it is in place when the classifier dialog
            // raises classifierDialogOpen.
            transformations.classifications().add(new TargetedCommand<ClassificationFactory>(Classifications.classifierDialogOpen, ClassificationFactory.class) {
                public void command(final ClassificationFactory factory) throws InterruptedException {
                    // The dialog work is submitted to Background, so it runs separately from the
                    // thread that registered it.
                    Background.submit(new Callable<Boolean>() {
                        public Boolean call() throws InterruptedException {
                            final GridBag gui = factory.gui();
                            new SmallGuiTask() {
                                public void run() {
                                    // Chooses the value-per-class scheme in the dialog before
                                    // accepting.
                                    gui.get(ButtonIF.class, "Value = Class").doClick();
                                }
                            };
                            // Calls Thread.sleep directly, so this is a real half-second pause and
                            // not the capped helper.
                            Thread.currentThread().sleep(500);
                            Background.invokeAndWait(new Runnable() {
                                public void run() {
                                    // Accept is forced enabled before the click, then the dialog
                                    // is closed.
                                    gui.get(ButtonIF.class, "Accept").setEnabled(true);
                                    gui.get(ButtonIF.class, "Accept").doClick();
                                    gui.get(ButtonIF.class, "Close").doClick();
                                }
                            });
                            Background.invokeAndWait(new Runnable() {
                                public void run() {
                                    boolean exists = false;
                                    // Keeps scanning until some entry is named "C(name)"; exists
                                    // is OR-ed over the whole list, so one match in any position
                                    // ends the wait, and there is no time limit.
                                    while (!exists) {
                                        for (int k = 0; k < model.getSize(); k++) {
                                            exists |= model.getElementAt(k).name().toShortString().equals("C(" + name + ")");
                                        }
                                        try {
                                            sleep(200);
                                        } catch (InterruptedException ex) {
                                            ex.printStackTrace();
                                        }
                                        System.out.print("-");
                                    }
                                }
                            });
                            sleep(500);
                            System.out.println("classify command executed");
                            return true;
                        }
                    });
                }
            });

            // Opens the classifier dialog; when "C(name)" was already first, no dialog is run.
            click(transformations.classifications(), "Classify", 10.0);
            sleep(1000);
        }
        System.out.println("classify 4");

    }

    /**
     * Adds C(name), C(name2) and their cross classification to the list directly; the roles list
     * is not read.
     */
    public void classify(String name, String name2, List<Role<DatasetIF>> types) throws InterruptedException, DomException {
        addClassification(name);

        addClassification(name2);
        addClassification(name, name2);

    }

    /**
     * Always fetched through Main.book(), so it is the transformations page of the running
     * application.
     */
    public Classifications classifications() {
        return Main.book().page(TransformationPage.class).classifications();
    }

    public DomainDefinition domainVariable() {
        return methodPage.domainVariable();
    }

    /**
     * Returns the last classifier whose full name equals name, or null when none does.
     */
    public Classifier classifier(String name) {
        ListModelIF<Classifier> model = classifications().list().getListModel();
        Classifier found = null;
        for (Classifier clf : model.asList()) {
            if (clf.nameString().equals(name)) {
                found = clf;
            }
        }
        return found;
    }

    /**
     * Builds "C(name)" on the population's variable and makes it the domain classifier directly,
     * then records the region identifier.
     */
    public void setDomains(String name) throws InterruptedException {
        System.out.println("set domains 0");
        System.out.println("set domains 1");
        // Calls Thread.sleep directly, so the pause is a real 400 ms.
        Thread.currentThread().sleep(400);
        DatasetIF data = CurrentData.population().actor();
        final Classifier domainClf = SingleClassification.create(data, data.variable(name));
        // The name is set by hand so the classifier reads as "C(name)", matching names used
        // elsewhere.
        domainClf.setName("C(" + name + ")");
        domainVariable().setActor(domainClf);

        System.out.println("set domains 3");

        System.out.println("set domains 4");
        eurarea.set("regionIdentifier", name);
    }

    /**
     * Adds the area and time classifications and their cross, makes the cross the domain
     * classifier, and records both identifiers.
     */
    public void setDomains(String area, String time) throws InterruptedException, DomException {
        String select = "";
        List<Role<DatasetIF>> list = new java.util.ArrayList();
        list.add(data.sample());
        list.add(data.population());
        System.out.println("test1602,setDomains1");

        classify(area, time, list);
        System.out.println("test1602,setDomains2");

        // The name looked up puts the lexically smaller variable first: area "region" and time
        // "year" give "C(region) x C(year)", while area "zone" gives "C(year) x C(zone)".
        if (area.compareTo(time) < 0) {
            select = "C(" + area + ") x C(" + time + ")";
        } else {
            select = "C(" + time + ") x C(" + area + ")";
        }
        System.out.println("test1602,setDomains1");
        // The cross classification made above, found by its name in the list, gives the domains.
        domainVariable().setActor(classifier(select));
        eurarea.set("regionIdentifier", area);
        eurarea.set("timeIdentifier", time);
    }

    /**
     * Selects the domain classifier in the list and clicks the domain role's button; the final
     * check is against the role's nullActor, not null.
     */
    public void emptyDomains() throws InterruptedException {
        if (domainVariable().actor() != null) {
            classifications().list().setSelectedName(domainVariable().actor().nameString());
            sleep(50);
            click(domainVariable(), 10.0);
            sleep(500);
        }
        assertEquals(domainVariable().actor(), domainVariable().nullActor());
    }

    /**
     * Like setCellSize but with a single pick, a longer pause, and the extra "useRegionSize=1"
     * flag in the job.
     */
    public void setFrequency(String name) throws InterruptedException {
        selectInBox(CurrentData.population().cellSize(), name);
        sleep(800);
        eurarea.set("regionsize", name);
        eurarea.set("useRegionSize=1");
    }

    /**
     * Reselects the current domain size entry, then asserts the role shows "Unit level
     * population", so the reselection is expected to leave that value in place.
     */
    public void emptyDomainSize() throws InterruptedException {
        if (CurrentData.population().cellSize().actor() != null) {
            String current = CurrentData.population().cellSize().actor().nameString();
            selectInBox(CurrentData.population().cellSize(), current);
        }
        assertEquals(CurrentData.population().cellSize().actor().toString(), "Unit level population");
    }

    public void okGoal() throws InterruptedException {
    }

    /**
     * Ticks the shown model's weight box only when the model is not already using weights, so
     * calling it twice does not toggle the box back.
     */
    public void useWLS() throws InterruptedException {
        System.out.println("1902, usewls0");

        if (!regressionPage.modelShown().weightUse().usesWeights()) {
            selectCheckBox(
                    regressionPage.modelShown().weightUse().gui().get(CheckBoxIF.class));

        }
        System.out.println("1902, usewls1");

        sleep(500);
    }

    public void useOLS() throws InterruptedException {
        System.out.println("1902, usewls0");

        // The weights box is toggled only when the model is weighting.
        if (regressionPage.modelShown().weightUse().usesWeights()) {
            unselectCheckBox(
                    regressionPage.modelShown().weightUse().gui().get(CheckBoxIF.class));
        }
        System.out.println("1902, usewls1");
        sleep(500);
    }

    /**
     * Returns the unweighted copy made by okRegression or selectX, or null before either runs.
     */
    public LinearRegression regression() {
        return OLS_fit;
    }

    public LinearRegression weightedRegression() {
        return WLS_fit;
    }

    public MixedModel mixed() {
        return mixedPage.model();
    }

    /**
     * Takes a weighted and an unweighted copy of the regression model, fits both, wraps their
     * results in proxies, then moves to the mixed models page.
     */
    public void okRegression() throws InterruptedException {
        System.out.println("in okregression 1");
        final InteractiveLinearRegression model = regressionPage.modelShown();
        System.out.println("in okregression 2");
        System.out.println("1902, proxying " + model.getClass());
        // These two checks are Java assert statements, so they only run when assertions are
        // enabled.
        assert regressionPage.modelShown() != null;
        assert model.table() != null;
        System.out.println("start select wls");

        System.out.println("selected wls");
        Thread.currentThread().sleep(500);
        // Weights must already be on when this runs, for example after selectX, which calls
        // useWLS; otherwise this assertion fails.
        assertTrue(regressionPage.modelShown().method().usesWeights());
        assertTrue(regressionPage.modelShown().weightUse().usesWeights());
        // Copied while weights are on; the next assertion confirms the copy kept its weighted
        // method.
        WLS_fit = regressionPage.model().copy();
        assertTrue(WLS_fit.method().usesWeights());

        // This unchecks weights directly; useOLS then finds them off.
        if (regressionPage.modelShown().weightUse().usesWeights()) {
            unselectCheckBox(
                    regressionPage.modelShown().weightUse().gui().get(CheckBoxIF.class));
        }
        sleep(50);
        useOLS();
        sleep(150);
        // The shown model must now be unweighted before the unweighted copy is taken.
        assertFalse(regressionPage.modelShown().method().usesWeights());
        sleep(500);

        OLS_fit = regressionPage.model().copy();
        assertFalse(OLS_fit.method().usesWeights());
        System.out.println("select x4");
        // Both copies are fitted here, because the proxies below are built from their results.
        OLS_fit.calculateFit();
        WLS_fit.calculateFit();
        // Each proxy is tied to a named file under ObjectFile.dir(); the mixed model uses the name
        // "model proxy", so the three do not share a file.
        OLS_proxy = new RegressionProxy(new File(ObjectFile.dir(), "OLS proxy"), OLS_fit.results());
        System.out.println("1902, GREG proxy type " + OLS_fit.getClass());
        WLS_proxy = new RegressionProxy(new File(ObjectFile.dir(), "WLS proxy"), WLS_fit.results());
        System.out.println("1902, GREG proxy type WLS " + WLS_fit.getClass());

        sleep(100);

        sleep(100);
        System.out.println("in okregression 3");
        click(regressionPage, "To Mixed Models", 10.0);
        System.out.println("in okregression 4");
        sleep(100);
    }

    /**
     * Fits the mixed model first, so mixedProxy exists before the domain estimation page is
     * opened.
     */
    public void okMixed() throws InterruptedException, ExecutionException {
        fitMixed();
        sleep(200);
        click(mixedPage, "To Domain Estimation", 10.0);
    }

    /**
     * Picks the second entry of the estimation box, presses Fit, waits for the algorithm to
     * converge, closes its window, and saves the results as mixedProxy.
     */
    public void fitMixed() throws InterruptedException, ExecutionException {
        sleep(500);
        mixedPage.model().estimation().gui().get(ComboBoxIF.class).setSelectedIndex(1);
        click(mixedPage.model().estimation(), "Fit", 10.0);
        System.out.println("waiting for algorithm");
        // The algorithm is awaited first because the convergence check below reads it; neither
        // wait has a time limit.
        while (mixedPage.model().algorithm() == null) {
            sleep(100);
        }
        System.out.println("waited for algorithm");
        while (!mixedPage.model().algorithm().convergenceCriterion().converged()) {
            sleep(100);
        }
        new SmallGuiTask() {
            public void run() {
                mixedPage.model().algorithm().gui().get(ButtonIF.class, "Close").doClick();
            }
        };
        System.out.println("waited for iterations");
        sleep(100);
        // Built from the model's results only after convergence, so the proxy holds the final fit.
        mixedProxy = new MixedModelProxy(new File(ObjectFile.dir(), "model proxy"), mixedPage.model().results());
        System.out.println("created proxy");
    }

    /**
     * Adds or removes an auxiliary variable on the shown regression model, keeps the job's xlist
     * in step, then refreshes both regression copies.
     */
    public void selectX(String name, boolean select) throws InterruptedException, ExecutionException {
        System.out.println("select x0");
        LinearRegression reg = regressionPage.modelShown();
        AuxiliaryVariable xvar = new AuxiliaryVariable(data.sample().actor(), name);
        System.out.println("select x1");
        sleep(500);
        if (select) {
            reg.add(xvar);
        } else {
            reg.remove(xvar);
        }
        Thread.currentThread().sleep(500);
        System.out.println("select x2");
        // indexOf tests for a substring, so a name found anywhere in the xlist text is not
        // appended again; "age" is skipped when xlist already holds "age2".
        if (select && (eurarea.get("xlist") == null || eurarea.get("xlist").indexOf(name) == -1)) {
            eurarea.append("xlist", name);
        }
        // Turns weights on in the GUI, so the weighted copy below comes from a weighted model.
        useWLS();

        System.out.println("select x3");

        Thread.currentThread().sleep(500);
        WLS_fit = regressionPage.model().copy();
        assertTrue(WLS_fit.method().usesWeights());

        sleep(100);

        sleep(100);
        // The unweighted copy is made by switching weight use off on the copy only; the shown
        // model stays weighted, and no fits or proxies are built here.
        OLS_fit = regressionPage.model().copy();
        OLS_fit.weightUse().setUse(false);
        sleep(500);
        System.out.println("select x4");
        assertFalse(OLS_fit.method().usesWeights());
        System.out.println("select x6");

        System.out.println("select x ends");
    }

    /**
     * The mixed-model helpers read the same classifications list as the transformations page.
     */
    protected ListIF< Classifier> mixedClassifiers() {
        Classifications classifications = Main.book().page(TransformationPage.class).classifications();
        return classifications.list();
    }

    /**
     * Ensures a mixed model and a "C(name)" classifier exist, then selects a random intercept on
     * that variable and waits until the effect count changes.
     */
    public void selectRandomIntercept(final String name) throws InterruptedException {
        createMixed();

        // Only the first entry is checked; if it is not "C(name)", a population classifier is
        // added.
        if (mixedClassifiers().getListModel().size() == 0
                || !mixedClassifiers().getListModel().getElementAt(0).name().toShortString().equals("C(" + name + ")")) {
            addPopulationClassification(name);
            sleep(1500);
        }
        // A new sample classifier is built for the intercept and checked against both datasets
        // before use.
        Classifier clf = SingleClassification.create(CurrentData.sample().actor(), CurrentData.sample().actor().variable(name));
        assertTrue(clf.isValidForData(sample()));
        assertTrue(clf.isValidForData(population()));
        sleep(100);
        // The count taken before selecting is what the wait compares against, so the loop ends
        // once any effect is added or removed.
        int effects = mixedPage.model().randomPart().allEffects().size();
        mixedPage.model().randomPart().selectRandomIntercept(clf);
        while (mixedPage.model().randomPart().allEffects().size() == effects) {
            sleep(100);
        }
        eurarea.set("regionIdentifier", name);
    }

    /**
     * Presses "Create New Model" only when the page has no model, then waits with real 100 ms
     * sleeps and no time limit.
     */
    public void createMixed() throws InterruptedException {
        System.out.println("creating mixed model");
        if (mixedPage.hasNoModel()) {
            System.out.println("creating mixed model");
            click(mixedPage, "Create New Model", 2.0);
            while (mixedPage.hasNoModel()) {
                Thread.currentThread().sleep(100);
                System.out.println("waiting mixed model");
            }
        }

    }

    /**
     * Ensures a model and a "C(name)" classifier, selects that classifier as the area effect, and
     * waits until at least one random effect exists.
     */
    public void selectAreaEffect(final String name) throws InterruptedException {
        createMixed();

        System.out.println("select area effect 0");
        if (mixedClassifiers().getListModel().size() == 0
                || !mixedClassifiers().getListModel().getElementAt(0).name().toShortString().equals("C(" + name + ")")) {
            addPopulationClassification(name);
            sleep(500);
        }
        sleep(500);
        new SmallGuiTask() {
            public void run() {
                mixedPage.model().randomPart().selectArea("C(" + name + ")");

            }
        };
        sleep(1500);
        System.out.println("select area effect 3");
        System.out.println("select area effect 4");
        System.out.println("select area effect 5");
        while (mixedPage.model().randomEffects().size() == 0) {
            sleep(100);
        }
        System.out.println("select area effect 6");
        eurarea.set("regionIdentifier", name);
    }

    /**
     * The time effect is selected by the bare variable name, not by "C(name)", and nothing waits
     * for it to appear.
     */
    public void selectTimeEffect(final String name) throws InterruptedException {
        createMixed();
        sleep(300);
        new SmallGuiTask() {
            public void run() {
                mixedPage.model().randomPart().selectTime(name);
            }
        };
        sleep(200);
        eurarea.set("timeIdentifier", name);
    }

    /**
     * Sets up time-varying area effects: it queues one command per dialog in the effect-model
     * chain, then opens the chain with "Models of Effects...".
     */
    public void selectTimeVarying(final String name, final String timeName, final boolean correlations, final double rho) throws InterruptedException {
        createMixed();

        System.out.println("test1602.selectTV0");
        System.out.println("variables of sample: " + sample().variables());

        // Adds both population classifiers each time, without checking the list first.
        addPopulationClassification(name);
        addPopulationClassification(timeName);
        System.out.println("test1602.selectTV01");
        Thread.currentThread().sleep(300);
        mixedClassifiers().setSelectedName("C(" + name + ")");

        sleep(200);
        new SmallGuiTask() {
            public void run() {
                mixedPage.model().randomPart().selectTimeVarying("C(" + name + ")");
            }
        };
        sleep(500);
        System.out.println("test1602.selectTV05");
        System.out.println("test1602.selectTV1");
        // The dialog and the effect must exist before commands can be queued on them, hence these
        // waits, none with a time limit.
        mixedPage.model().randomPart().creatingEffects().waitToClose();
        System.out.println("test1602.selectTV2");
        while (mixedPage.model().randomPart().effectModelDialog() == null) {
            sleep(100);
        }
        PreCondition.notNull("dialog", mixedPage.model().randomPart().effectModelDialog());

        while (mixedPage.model().randomEffects() == null) {
            sleep(100);
        }
        while (mixedPage.model().randomEffects().size() == 0) {
            sleep(100);
        }
        // The first random effect is taken as the area effect whose correlations are set.
        final RandomEffectVec effects = (RandomEffectVec) mixedPage.model().randomEffects().get(0);
        CorrelationSelection corrSelection = effects.correlationSelection();

        System.out.println("test1602.selectTV3");

        effects.add(new TargetedCommand<GridBag>(CorrelationSelection.dialogOpen, GridBag.class) {
            public void command(final GridBag grid) throws Exception {
                System.out.println("grid.components:" + grid.components());
                TextFieldIF field = grid.get(TextFieldIF.class);
                // The parameter is typed as Java's text for the double, so rho = 0.5 becomes
                // "0.5".
                field.setText("" + rho);
                grid.get(ButtonIF.class, "Accept").doClick();
            }
        });
        // Picks the time variable when the time specification offers its choice.
        corrSelection.add(new TargetedCommand<GridBag>(TimeSpecification.timeSelectionAvailable, GridBag.class) {
            public void command(GridBag grid) throws Exception {
                selectInBox(grid.get(ComboBoxIF.class), timeName);
                System.out.println("selected time name " + timeName);
            }
        });

        // Accepts the selected time only when it names timeName and the effect's correlation
        // matrix has been built.
        corrSelection.add(new TargetedExpectation<Time>(TimeSpecification.timeSelected, Time.class) {
            public boolean expect(Time time) throws Exception {
                System.out.println("time selected as " + timeName);
                boolean accept = time.actor().nameString().equals(timeName);
                sleep(500);
                accept &= effects.corrModel().matrix() != null;
                return accept;
            }
        });

        effects.add(new TargetedCommand<GridBag>(EffectModelDialog.correlationModelShowing, GridBag.class) {
            public void command(final GridBag grid) throws Exception {
                new SmallGuiTask() {
                    public void run() {
                        ComboBoxIF box = grid.get(ComboBoxIF.class);
                        // The correlation model box must offer exactly two choices here; the flag
                        // picks AR(1) or none.
                        Assert.assertEquals(2, box.getModel().getSize());
                        if (correlations) {
                            selectInBox(box, "Correlations in time (AR(1))");
                        } else {
                            selectInBox(box, "No Correlations");
                        }
                    }
                };
                sleep(500);
            }
        });
        (mixedPage.model().randomPart().effectModelDialog())
                .add(new TargetedCommand<GridBag>(EffectModelDialog.effectDialogShowing, GridBag.class) {
                    public void command(final GridBag grid) throws Exception {
                        click(grid, "Accept", 10.0);
                        sleep(500);
                        System.out.println("test command timevarying executed");
                    }
                });
        // Opens the chain that runs the commands queued above.
        click(mixedPage.model(), "Models of Effects...", 10.0);
        System.out.println("test1602, clicked models of effects");
        sleep(2000);
        eurarea.set("regionIdentifier", name);
        // Flags go in as text, so correlations = true and rho = 0.5 give "timeCorrelations=1" and
        // "timeParameter=0.5".
        eurarea.set("timeCorrelations=" + (correlations ? "1" : "0"));
        eurarea.set("timeParameter=" + rho);
        eurarea.set("timeVaryingAreaEffects=1");
        eurarea.set("spatialCorrelations=0");
    }

    public MixedModel mixedModel() {
        return mixedPage.model();
    }

    /**
     * Uses alpha 0.5 with the parameter left free.
     */
    public void selectAreaEffectModel(String dataset, String xc, String yc) throws InterruptedException {
        selectAreaEffectModel(dataset, xc, yc, .5, false);
    }

    /**
     * Sets exponential spatial correlations on the first random effect, with coordinates read from
     * the named dataset, then records them in the job.
     */
    public void selectAreaEffectModel(final String dataset, final String xc, final String yc, final double alpha, final boolean fix) throws InterruptedException {
        sleep(1500);
        System.out.println("select ae model1");
        mixedPage.model().randomPart().creatingEffects().waitToClose();
        System.out.println("select ae model2");
        while (mixedPage.model().randomEffects() == null) {
            sleep(100);
        }
        System.out.println("select ae model3");
        while (mixedPage.model().randomEffects().size() == 0) {
            sleep(100);
        }
        System.out.println("select ae model4");
        RandomEffectVec effects = (RandomEffectVec) mixedPage.model().randomEffects().get(0);
        CorrelationSelection corrSelection = effects.correlationSelection();

        effects.add(new TargetedCommand<GridBag>(CorrelationSelection.dialogOpen, GridBag.class) {
            public void command(GridBag grid) throws Exception {
                System.out.println("grid.components:" + grid.components());
                TextFieldIF field = grid.get(TextFieldIF.class);
                field.setText("" + alpha);
                // The check box is ticked only when fix is true.
                if (fix) {
                    grid.get(CheckBoxIF.class, "&#945;").setSelected(true);
                }
                click(grid, "Accept", 10.0);
            }
        });

        // In the coordinates dialog it picks the dataset, then marks xc as the X coordinate and yc
        // as the Y coordinate, each by selecting the variable before clicking its button.
        corrSelection.add(new TargetedCommand<RegionalCoordinates>(RegionalCoordinates.dialogOpen, RegionalCoordinates.class) {
            public void command(RegionalCoordinates coord) throws Exception {
                GridBag grid = coord.gui();
                selectInBox(grid.get(ComboBoxIF.class), dataset);
                sleep(100);
                Variables variables = coord.variables();

                variables.select(xc);
                sleep(100);
                click(grid, "X Coordinate", 10.0);

                sleep(100);
                variables.select(yc);
                sleep(100);
                click(grid, "Y Coordinate", 10.0);
                sleep(100);
            }
        });

        effects.add(new TargetedCommand<GridBag>(EffectModelDialog.correlationModelShowing, GridBag.class) {
            public void command(GridBag grid) throws Exception {
                ComboBoxIF box = grid.get(ComboBoxIF.class);
                // Here the correlation model box must offer three choices.
                Assert.assertEquals(3, box.getModel().getSize());
                selectInBox(box, "Exponential correlations");
                sleep(500);
            }
        });

        (mixedPage.model().randomPart().effectModelDialog())
                .add(new TargetedCommand<GridBag>(EffectModelDialog.effectDialogShowing, GridBag.class) {
                    public void command(GridBag grid) throws Exception {
                        click(grid, "Accept", 10.0);
                    }
                });

        click(mixedPage.model(), "Models of Effects...", 10.0);
        eurarea.set("spatialCorrelations=1");
        eurarea.set("coordinateFile=a." + dataset);
        // Both coordinate names go in one value, separated by a space.
        eurarea.set("coordinates", xc + " " + yc);

    }

    /**
     * Sets correlations on the time effect through the effect-model chain and records them;
     * "fixedTimeCorrelations=1" is recorded only when fix is true.
     */
    public void selectTimeCorrelations(double rho, boolean fix) throws InterruptedException {
        mixedPage.model().randomPart().creatingEffects().waitToClose();
        RandomEffectVec timeEffects = mixedPage.model().randomPart().timeEffect();
        timeEffects
                .add(new TargetedCommand<GridBag>(EffectModelDialog.correlationModelShowing, GridBag.class) {
                    public void command(GridBag grid) throws Exception {
                        ComboBoxIF box = grid.get(ComboBoxIF.class);
                        // Picks the third entry of the correlation model box by index, not by its
                        // text.
                        box.setSelectedIndex(2);
                    }
                });
        timeEffects
                .add(new TargetedCommand<GridBag>(CorrelationSelection.dialogOpen, GridBag.class) {
                    public void command(GridBag grid) throws Exception {
                        TextFieldIF field = grid.get(TextFieldIF.class);
                        field.setText("" + rho);
                        if (fix) {
                            // Ticks the first check box on the grid, not one found by name.
                            grid.get(CheckBoxIF.class).setSelected(true);
                        }
                        grid.get(ButtonIF.class, "Accept").doClick();
                        System.out.println("020607: accepted correlations ");
                    }
                });
        (mixedPage.model().randomPart().effectModelDialog())
                .add(new TargetedCommand<GridBag>(EffectModelDialog.effectDialogShowing, GridBag.class) {
                    public void command(GridBag grid) throws Exception {
                        click(grid, "Accept", 10.0);
                        System.out.println("020607: accepted effect dialog");
                    }
                });

        click(mixedPage.model(), "Models of Effects...", 10.0);
        eurarea.set("timeCorrelations=1");
        eurarea.set("timeParameter=" + rho);
        if (fix) {
            eurarea.set("fixedTimeCorrelations=1");
        }
    }

    /**
     * Types phi into the effect dialog's first text field, optionally ticks its first check box,
     * and records the value as "initialPhiS".
     */
    public void selectPhi(double phi, boolean fix) throws InterruptedException {

        mixedPage.model().randomPart().creatingEffects().waitToClose();
        (mixedPage.model().randomPart().effectModelDialog())
                .add(new TargetedCommand<GridBag>(EffectModelDialog.effectDialogShowing, GridBag.class) {
                    public void command(GridBag grid) throws Exception {
                        TextFieldIF field = grid.get(TextFieldIF.class);
                        field.setText("" + phi);
                        if (fix) {
                            grid.get(CheckBoxIF.class).setSelected(true);
                        }
                        click(grid, "Accept", 10.0);
                    }
                });

        click(mixedPage.model(), "Models of Effects...", 10.0);
        eurarea.set("initialPhiS=" + phi);

    }

    /**
     * Picks the second entry of the "Area effects" box on the first random effect, types alpha,
     * and ticks its check box only when fix is true.
     */
    public void selectSpatialCorrelationsWithFixedAlpha(double alpha, boolean fix) throws InterruptedException {
        mixedPage.model().randomPart().creatingEffects().waitToClose();
        RandomEffectVec effect = (RandomEffectVec) mixedPage.model().randomPart().randomEffects().get(0);
        effect
                .add(new TargetedCommand<GridBag>(EffectModelDialog.correlationModelShowing, GridBag.class) {
                    public void command(GridBag grid) throws Exception {
                        ComboBoxIF box = grid.get(ComboBoxIF.class, "Area effects");
                        box.setSelectedIndex(1);
                        sleep(500);
                    }
                });

        effect
                .add(new TargetedCommand<GridBag>(CorrelationSelection.dialogOpen, GridBag.class) {
                    public void command(GridBag grid) throws Exception {
                        TextFieldIF field = grid.get(TextFieldIF.class, "&#945;");
                        field.setText("" + alpha);
                        if (fix) {
                            grid.get(CheckBoxIF.class, "&#945;").setSelected(true);
                        }
                        click(grid, "Accept", 10.0);
                        System.out.println("executed selectalpha");
                    }
                });
        (mixedPage.model().randomPart().effectModelDialog())
                .add(new TargetedCommand<GridBag>(EffectModelDialog.effectDialogShowing, GridBag.class) {
                    public void command(GridBag grid) throws Exception {
                        click(grid, "Accept", 10.0);
                        System.out.println("executed selectalpha");
                    }
                });
        click(mixedPage.model(), "Models of Effects...", 10.0);
        eurarea.set("spatialCorrelations=1");
        eurarea.set("spatialParameter=" + alpha);

    }

    /**
     * Chooses which fitted model the named estimator uses: among HT, GREG and SYN, GREG gets the
     * weighted proxy and HT and SYN the unweighted one; any other name, MGREG for example, gets
     * mixedProxy.
     */
    public ModelProxy modelOfEstimator(String name) {
        List<String> regressionBased = java.util.Arrays.<String>asList("GREG", "HT", "SYN");
        ModelProxy proxy = null;
        if (regressionBased.contains(name)) {
            // Regression-based names require both regression copies to carry a context, so
            // okRegression or selectX must have run.
            assertFalse(OLS_fit.context() == null);
            assertFalse(WLS_fit.context() == null);
            if ("GREG".equals(name) || "ModelCal".equals(name)) {
                proxy = WLS_proxy;
            } else {
                proxy = OLS_proxy;
            }
        } else {
            proxy = mixedProxy;
        }

        return proxy;
    }

    /**
     * Maps a display name to the method name the method page uses: "MSYN" gives "SYN",
     * "pseudo-EBLUP" gives "PseudoEBLUP", and an unknown name throws TestException.
     */
    public String estimatorName(String name) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("HT", "HT");
        map.put("GREG", "GREG");
        map.put("GREG(Hajek)", "GREG");
        map.put("MGREG", "GREG");
        map.put("SYN", "SYN");
        map.put("MSYN", "SYN");
        map.put("EBLUP", "EBLUP");
        map.put("pseudo-EBLUP", "PseudoEBLUP");
        if (map.get(name) == null) {
            throw new TestException("Not found: " + name);
        }
        return map.get(name);

    }

    /**
     * Selects the estimator by its mapped method name together with the proxy of its model.
     */
    public void setSelectedDomainEstimator(String name) {
        ModelProxy proxy = modelOfEstimator(name);
        methodPage.setSelected(estimatorName(name), proxy);

    }

    /**
     * Presses Calculate, then blocks until the calculating window closes.
     */
    public void calculateDomainEstimates() throws InterruptedException {

        sleep(100);
        click(methodPage, "Calculate", 10.0);
        methodPage.calculating().waitToClose();

    }

    /**
     * Every named estimator is selected before one Calculate; with no names it only calculates.
     */
    public void calculateDomainEstimates(String... names) throws InterruptedException {
        for (String name : names) {
            setSelectedDomainEstimator(name);
        }
        calculateDomainEstimates();
        sleep(500);
    }

    /**
     * Turns on the variance/MSE and random-effects tables before selecting the six estimators, so
     * all of them are calculated in one run.
     */
    public void calculateAllDomainEstimates() throws InterruptedException {
        System.out.println("In calculate all domain estimates, weights=" + CurrentData.sample().weight().actor());

        calculateMse();
        calculateAllEffects();

        calculateDomainEstimates("HT", "GREG", "MGREG", "SYN",
                "MSYN", "EBLUP");
    }

    /**
     * Names that contain "effects" or "Effects" get " of " and mixedProxy's name appended; for
     * example, "Random effects" becomes "Random effects of " plus that name, so fitMixed must have
     * run.
     */
    public DomainEstimator estimator(String name) throws InterruptedException {
        sleep(100);
        String search = name;
        if (name.contains("effects") || name.contains("Effects")) {
            search = search + " of ";
            search += mixedProxy.nameString();
        }
        return methodPage.estimator(search);
    }

    /**
     * Returns null when the page has no estimator by that name; the lookup is done again to read
     * the value.
     */
    public DomainVec<Double> domainEstimates(String name) throws InterruptedException {
        if (estimator(name) == null) {
            return null;
        }
        return estimator(name).value();
    }

    /**
     * Takes the first entry of the estimator's sqrtMse; when it has none, HT's first entry is used
     * instead.
     */
    public DomainVec<Double> stdEstimates(String name) throws InterruptedException {
        DomainVec<Double> std;
        if (estimator(name).sqrtMse() == null || estimator(name).sqrtMse().size() == 0) {
            std = estimator("HT").sqrtMse().get(0).value();
        } else {
            std = estimator(name).sqrtMse().get(0).value();
        }
        return std;
    }

    /**
     * Blocks on the import, so it returns only once the SAS file is read; an import failure
     * surfaces as ExecutionException.
     */
    public DatasetIF importSas(String data) throws InterruptedException, ExecutionException, IOException {
        Importer importer = new DataImporter(new SasImport());
        Future<FileDatasetIF> future = importer.importFile(new File(data));
        return future.get();
    }

    public void calculateMse() {
        new SmallGuiTask() {
            public void run() {
                selectCheckBox(methodPage.tables().gui().get(CheckBoxIF.class, "Variance and MSE"));
            }
        };
    }

    /**
     * The box is ticked inside an invokeAndWait step and asserted selected there, so the check
     * sees the state right after the click.
     */
    public void calculateAllEffects() {
        System.out.println("in testendtoend, calculate all effects");
        Background.invokeAndWait(new Runnable() {
            public void run() {

                selectCheckBox(methodPage.tables().gui().get(CheckBoxIF.class, "Random Effects"));
                Assert.assertTrue(methodPage.tables().gui().get(CheckBoxIF.class, "Random Effects").isSelected());
            }
        });

    }

    /**
     * Sets the means box selected directly, without a click.
     */
    public void calculateDomainMeans() {
        methodPage.tables().gui().get(CheckBoxIF.class, "means").setSelected(true);
    }

    /**
     * Always returns true, whatever the name.
     */
    public boolean isMethodEnabled(String name) {
        return true;
    }

    /**
     * For each domain of vec1, compares its value with vec2's element at that domain's index
     * within tol; elements of vec2 with no matching domain in vec1 are not checked.
     */
    protected void compare(DomainVec<Double> vec1, Vec vec2, double tol) {
        for (DomainIF domain : vec1.domains()) {
            assertEquals(vec1.get(domain), vec2.elem(domain.index()), tol);
        }
    }

}
