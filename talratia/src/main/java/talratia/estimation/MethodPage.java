/*
 * Builds the domain estimation page and runs its calculation. One domain definition, taken from
 * the transformation page's classifiers, is shared by the statistic tables, the estimator list and
 * the estimator addition panel. The constructor lays out the widgets on the GUI thread, so every
 * field must be set before that step. Pressing Calculate runs a Calculation command. If there is
 * real sample data, a non-empty response and at least one population domain, it opens the
 * calculating gate, clears earlier output, and runs the selected estimators one by one. It then
 * builds the tables from them and finally posts the gate closing and the output display back
 * through Background.invokeLater.
 */
package talratia.estimation;

import components.buttons.ButtonAction;
import components.buttons.WarningLabel;

import talratia.Main;
import talratia.book.AbstractPageClass;
import talratia.book.HelpAction;
import talratia.book.Helper;
import talratia.data.role.CurrentData;
import talratia.directory.Home;
import talratia.domain.DomainDefinition;
import talratia.domain.DomainList;
import talratia.estimation.selection.EstimatorAddition;
import talratia.estimation.selection.EstimatorList;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;
import talratia.mixed.MixedModel;
import talratia.mixed.MixedPage;
import talratia.models.ModelProxy;
import talratia.models.ModelStorage;
import talratia.regression.LinearRegression;
import talratia.transformations.TransformationPage;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import util.command.Command;
import util.command.Task;
import util.concurrent.Background;
import util.concurrent.Gate;
import util.concurrent.ToSubmit;
import util.gui.ButtonIF;
import util.gui.GuiResources;
import util.gui.LabelIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.gui.gridbag.Rendering;
import util.html.HtmlCode;

/**
 * The page where domain estimation is done.
 */
public class MethodPage extends AbstractPageClass implements Gui {
    
    /**
     * Source of the models returned by mixedModel() and regressionModel(); this page only reads
     * them.
     */
    private final MixedPage modelPage;
    private final EstimatorAddition addition;
    private final EstimatorList estimators;
    /**
     * Starts closed and is opened only while a calculation runs. The runnable posted from the
     * finally block closes it again, so it is closed again after both success and failure.
     */
    private final Gate calculating;
    /**
     * Cleared at the start of each calculation and rebuilt from the calculated estimators; its
     * output container is what the page displays afterwards.
     */
    private final DomainTables tables;
    /**
     * This same instance is handed to the tables, the estimator list and the addition panel, so
     * all three work on one domain classification.
     */
    private final DomainDefinition domainVariable;
    private final ButtonAction calculate;
    /**
     * Shown during a calculation and hidden by the posted runnable when it ends.
     */
    private final WarningLabel calculatingLabel;
    /**
     * Shown or hidden by checkLowMemory once per calculation, before any estimator runs.
     */
    private final WarningLabel lowInMemoryLabel;
    /**
     * Compared with Runtime.freeMemory(), which counts bytes. For example, 20000 free bytes is
     * below 25000, so the red warning appears.
     */
    private static final long LOW_MEMORY = 25000;
    
    /**
     * The construction order matters: tables need domainVariable, estimators need tables, and
     * addition needs estimators. initGui comes last because it places all of them.
     */
    public MethodPage(MixedPage mixedPage) {
        modelPage = mixedPage;
        // The classifiers are read from the transformation page once, when this page is built.
        domainVariable = new DomainDefinition(
                Main.book().page(TransformationPage.class).classifications().classifiers());
        // One Rendering anchored east is shared by both warning labels.
        final Rendering labelRenderer = new Rendering(0, 0);
        labelRenderer.setAnchor("EAST");
        calculatingLabel = new WarningLabel(
                new HtmlCode().font("Arial", 14, "right").text("Calculating"),
                labelRenderer, "Domain estimates are being calculated", Color.YELLOW);
        lowInMemoryLabel = new WarningLabel(
                new HtmlCode().font("Arial", 14, "right").text("Low in Memory"),
                labelRenderer, "Probably not enough memory for estimation", Color.RED);
        // Stays closed until Calculate is pressed, so a page that has never calculated reports no
        // running calculation.
        calculating = Gate.createClosed();
        tables = new DomainTables(domainVariable);
        // The button runs a new Calculation through Task.create each time it is pressed.
        calculate = new ButtonAction("Calculate", "Calculate selected domain estimates",
             Task.create(new Calculation()));
        estimators = new EstimatorList(domainVariable, tables);
        final ModelStorage models = ModelStorage.get();
        addition = new EstimatorAddition(domainVariable, models, estimators);
        // Must run after every field above is assigned, since the layout code uses them all.
        initGui();
    }
    
    public final DomainDefinition domainVariable() {
        return domainVariable;
    }
    
    /**
     * Runs the layout through Background.invokeAndWait, so the constructor returns only after the
     * widgets have been added and packed.
     */
    private void initGui() {
        Background.invokeAndWait(new Runnable() {
            public void run() {
                // The help button shows the content built by EstimationHelp.
                final ButtonIF help = gui().create(new HelpAction(new EstimationHelp()));
                gui().add(domainVariable.gui(), 0, 0);
                gui().add(help, new Rendering(3, 0).setSize(2, 1));
                gui().addLabel(" ");
                // A separate grid holds the addition panel, so it stays grouped apart from the
                // statistics section.
                final GridBag estimatorGui = new GridBag();
                estimatorGui.add(addition.gui());
                gui().add(estimatorGui);
                final GridBag globalGui = new GridBag();
                globalGui.addLabel(" ");
                // The header has an empty name argument and is later registered under the key
                // "headerEstimator".
                final LabelIF header = globalGui.create(LabelIF.class, "", "Select Statistics");
                final Rendering render = new Rendering(0, 2).setAnchor("WEST");
                header.setFont(GuiResources.font().smallBoldTitle());
                header.setForeground(EstimatorAddition.HEADER_COLOR);
                globalGui.add(header, "headerEstimator", render);
                // The row is taken just after the header, before the tables are added. The button
                // and the two labels then go in column 3 at the next three rows. For example,
                // lastRow 1 gives row 2, so the button is at 3 and the labels at 4 and 5.
                final int row = globalGui.lastRow() + 1;
                globalGui.addNextRow(tables.gui(), 1);
                final ButtonIF calculateButton = estimatorGui.create(ButtonIF.class, calculate);
                // The button is created by estimatorGui but placed in globalGui under the key
                // "calculate".
                globalGui.add(calculateButton, "calculate", new Rendering(3, row + 1));
                globalGui.add(calculatingLabel.gui(), 3, row + 2);
                globalGui.add(lowInMemoryLabel.gui(), 3, row + 3);
                gui().add(globalGui);
                // Packing comes after every component is added; fixScrollerSizes follows so it
                // sees the packed sizes.
                gui().pack();
                gui().fixScrollerSizes();
            }
        });
    }
    
    @Override
    public boolean hasHeader() {
        return true;
    }
    
    /**
     * The same gate instance for the page's whole life, so callers can keep a reference to it.
     */
    public Gate calculating() {
        return calculating;
    }
    
    /**
     * Empties only the estimator list; tables and shown output stay as they are.
     */
    public void clear() {
        estimators.clear();
    }
    
    /**
     * All three conditions must hold. For example, with real data and a response but zero
     * population domains, this returns false and Calculate then does nothing, with no message and
     * no change to the gate.
     */
    private boolean acceptableConditions() {
        return CurrentData.sample().actor().hasRealData()
                && !CurrentData.sample().response().isEmpty()
                && populationDomains().size() > 0;
    }
    
    /**
     * Delegates to the mixed page at each call, so it returns whatever model that page holds now.
     */
    public final MixedModel mixedModel() {
        return modelPage.model();
    }
    
    /**
     * Same delegation as mixedModel(), for the regression model.
     */
    public final LinearRegression regressionModel() {
        return modelPage.regression();
    }
    
    /**
     * Forwards the estimator name and model proxy to the estimator list unchanged.
     */
    public void setSelected(String estimatorName, ModelProxy proxy) {
        estimators.setSelectedDomainEstimator(estimatorName, proxy);
    }
    
    /**
     * Command run by the Calculate button; all its state lives in the enclosing page's fields.
     */
    private class Calculation implements Command {
        @ToSubmit
                @Override
        public void execute() {
            // When the conditions fail, execute returns at once: the output, tables and gate are
            // left untouched.
            if (acceptableConditions()) {
                try {
                    // The gate is opened before any clearing, so it already reports a running
                    // calculation while the old results are removed.
                    calculating.open();
                    // Removes the previously shown output; new output is set only in the finally
                    // block.
                    clearOutput();
                    tables.clear();
                    calculatingLabel.execute();
                    // Memory is checked once, before estimation starts, not during it.
                    checkLowMemory();
                    // Estimation runs first, and tables.create runs only if every estimator
                    // finished without throwing.
                    final List<DomainEstimator> toCalculate = calculateEstimates();
                    tables.create(toCalculate);
                } catch (CancellationException ex) {
                    ErrorLogger.log("Estimation cancelled", ex);
                    throw new DontContinueException();
                } catch (Exception ex) {
                    // Any other failure, including an ExecutionException from a failed estimator
                    // or an interrupt, is logged and turned into DontContinueException.
                    ErrorLogger.log("Domain Estimation failed", ex);
                    throw new DontContinueException();
                } finally {
                        // Runs on success and failure alike. After a failure, the output shown is
                        // whatever tables hold then, for example the cleared tables if an
                        // estimator threw before tables.create.
                        Background.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                calculating.close();
                                calculatingLabel.undo();
                                setOutput(tables.output().container());
                            }
                        });
                }
            }
        }
        
        /**
         * This call is done in background thread so it must wait for the result.
         */
        private List<DomainEstimator> calculateEstimates() throws InterruptedException, ExecutionException {
            // The estimator list decides which estimators are due; this method does not filter
            // them.
            final List<DomainEstimator> toCalculate = estimators.toBeCalculated();
            for (DomainEstimator estimator : toCalculate) {
                // Each get() blocks until that estimator finishes, so estimators run one after
                // another in list order and a failure in one stops all that follow it. The list
                // already holds the square-root MSE estimators after their main estimator when
                // the tables ask for MSE.
                estimator.calculate().get();
            }
            // Returns the same list it ran, so tables.create sees exactly the estimators that were
            // calculated.
            return toCalculate;
        }

        /**
         * freeMemory reports unused space in the heap as currently sized. The else branch hides a
         * warning left from an earlier run when memory is now above the limit.
         */
        private void checkLowMemory() {
            if (Runtime.getRuntime().freeMemory() < LOW_MEMORY) {
                lowInMemoryLabel.execute();
            } else {
                lowInMemoryLabel.undo();
            }
        }

    }
    
    /**
     * Delegates to the shared domain definition; acceptableConditions relies on this list being
     * non-empty.
     */
    public DomainList populationDomains() {
        return domainVariable.populationDomains();
    }
    
    /**
     * Delegates to the same domain definition as populationDomains().
     */
    public DomainList sampleDomains() {
        return domainVariable.sampleDomains();
    }
    
    public DomainTables tables() {
        return tables;
    }
    
    /**
     * The same fixed text serves as the page title and, through name(), as its name.
     */
    public String title() {
        return "Domain Estimation";
    }
    
    public DomainEstimator estimator(String name) {
        return estimators.estimator(name);
    }
    
    @Override
    public void describe() {
        // Adds only the title to the description.
        addTitle(title());
    }
    
    @Override
    public String name() {
        return title();
    }
    
    @Override
    public void resize() {
    }
    
    /**
     * Supplies the page's help content. Three maps are filled once in the constructor, and their
     * values are either formatted text or a File pointing to a PDF in the help directory.
     */
    private class EstimationHelp implements Helper {
        private final Map<String, Object> howTo;
        private final Map<String, Object> explainGui;
        private final Map<String, Object> explain;
        
        /**
         * LinkedHashMap keeps insertion order, so help entries are listed in the order they are
         * put below.
         */
        public EstimationHelp() {
            howTo        = new LinkedHashMap<String, Object>();
            explainGui   = new LinkedHashMap<String, Object>();
            explain      = new LinkedHashMap<String, Object>();
            // If an IOException is thrown, entries put before it remain and the later ones are
            // never added; the failure is logged at SEVERE.
            try {
                howTo.put("Select Model", new HtmlCode().text("The section 'Select Model' shows "
                        + "the list of available models. When 'Linear Regression Model' is selected, "
                        + "only linear models are shown.  When 'Linear Mixed Model' is selected, "
                        + "fitted mixed models are shown. To see models fitted using design weights, "
                        + "check 'Weights used in Fitting'. "));
                howTo.put("Define domains", new HtmlCode().text("New classifications are defined "
                        + "on page 'Transformations'. Choose classification from menu 'Domains'."));
                howTo.put("Do HT", new HtmlCode().text("Select the classification defining the domains. "
                        + "Population data is required so that SRSWOR weights can be calculated. "
                        + " The population data has to contain only the domain variable; if "
                        + "the data contains sums over domains, then the subpopulation size has to "
                        + "be specified. Check that the weights on 'Data' page are as required. "
                        + " Then select HT from the menu under title 'Select Estimator'. "
                        + " Press 'Add'.   Press 'Calculate', and a table of results appears."));
                howTo.put("Do GREG", new HtmlCode().text("Select the classification defining the domains. "
                        + "Select 'Linear Regression Model' and check box 'Weights used in Fitting'. "
                        + " Select the model in the list under header 'Available Models'. Then select GREG "
                        + "from the menu under title 'Select Estimator'.  Press 'Add'.   "
                        + "Press 'Calculate', "
                        + "and a table of results appears."));
                howTo.put("Do EBLUP", new HtmlCode().text("Select the classification defining the domains. "
                        + "Select 'Linear Mixed Model'. Select the model in the list under header "
                        + "'Available Models'. Then select EBLUP "
                        + "from the menu under title 'Select Estimator'.  Press 'Add'.   "
                        + "Press 'Calculate', "
                        + "and a table of results appears."));
                explainGui.put("Domains", new HtmlCode().text("Selects the domain classification "
                        + "among classifications created on page 'Transformations'. NOTE: if your "
                        + "mixed model contains time-varying effects or both time effects and area effects, "
                        + "specify domains as the cross-tabulation of intended domains and the classification associated "
                        + "with time effects. Crosstabulation is done on page 'Transformations': select "
                        + "both classifications and click 'Cross Classify'"));
                explain.put("Planned Domains", new HtmlCode().text("Type of domains is planned or unplanned. "
                        + "If the domains are strata in the sampling design, the domains are called planned. "
                        + "Then the domain sizes are known beforehand. If the domains are not included in "
                        + "the design phase, the domain sizes are not fixed, and the domains are called unplanned. "
                        + "Variance estimator of HT and Hajek also depends on the type of domains. For unplanned "
                        + "domains the variance estimates tend to be larger than for planned domains. In GREG, "
                        + "Talratia checks whether the domains are planned and the model is direct. In "
                        + "that case the default variance estimator of a domain estimator is a sum over the domain only.")
                        .p().bold("Reference ").text("Lehtonen, R. and A. Veijanen (2009). "
                        + "Design-based methods for estimation for domains and small areas.  "
                        + "In: Rao,C.R. and Pfefferman,D. (eds.), Handbook of statistics, "
                        + "vol. 29, Sample surveys: Theory, Methods and Inference. "));
                explainGui.put("Available Models", new HtmlCode().text("This list shows the models "
                        + "that are available for domain estimation. The contents of the list depend on "
                        + "choices of 'Linear Regression Model', 'Linear Mixed Model' and "
                        + "'Weights used in Fitting'. "
                        + " Furthermore, the models must have been fitted for the "
                        + "current population and current sample.\r\n Numbers "
                        + "in the list refer to the order in which the models were fitted."));
                explainGui.put("Radio button Linear Regression Model", new HtmlCode().
                        text("By checking this, you see in list 'Available Models' the current "
                        + "regression model created on page 'Fixed Effects Model'."));
                explainGui.put("Radio button Linear Mixed Model", new HtmlCode().text("By "
                        + "checking this, you see in the list 'Available Models' latest "
                        + "mixed models created on page 'Linear Mixed Model'."));
                explainGui.put("Weights used in Fitting", new HtmlCode().text("By checking this, "
                        + "you see in the list 'Available Models' either regression or mixed models "
                        + "that have been fitted using design weights."));
                explainGui.put("Select Estimator", new HtmlCode().text("Under the header 'Select Estimator', "
                        + "a menu shows available basic types of estimators. The final estimator is assisted by "
                        + "or is based on the currently selected model. Press 'Add' to add the estimator to "
                        + "the list 'Estimators'.  "));
                explainGui.put("Delete", new HtmlCode().text("Removes selected estimators from the list 'Estimators'."
                        + "  They no longer appear in output. "));
                explainGui.put("Modify Name", new HtmlCode().text("Adds text to the name of the selected estimator. "));
                explainGui.put("Options...", new HtmlCode().text("Select first an estimator from the list on the "
                        + "left side of this button. Click the button. This opens a dialog for "
                        + "choosing estimation options for the currently selected estimator. "
                        + "Options include details of variance estimation and modifications to the estimator. "
                        + "Talratia may set default values of options; for example in GREG the default option "
                        + "for variance estimation is 'Variance over Domain Only' if the model is direct and domain sizes "
                        + "are fixed by design."));
                // Built once and stored in two maps: explainGui under the option's name and
                // explain under "Hajek's variance estimator".
                final HtmlCode hajekExplained = new HtmlCode().
                        text("Hajek's variance estimator is based on the approximation of second-order inclusion probabilities "
                        + "in ").pi().text("-PS sampling (Berger, 2004, 2005). In this estimator, "
                        + "only a simple sum over the sample or domain is calculated.  Therefore "
                        + "it is faster than a variance estimator calculated as a double sum with "
                        + "second-order inclusion probabilities. Some generalizations "
                        + "to Berger's equations in the case of domain estimation are required. These have "
                        + "not been published or verified theoretically, so some "
                        + "caution is advised. Berger has discussed the estimator for HT, but "
                        + "in Talratia it is defined also for GREG by using terms g").sub("i").
                        text("e").sub("i").text("/").pi().sub("i").text(" instead of y").sub(
                        "i") .text("/").pi().sub("i").text(".  If variance of a domain "
                        + "estimator is calculated using only observations in the domain, correspondingly the b").sub(
                        "h").text(" terms include the domain's observations. "
                        + "In equation (3) of Berger (2005), we use approximation c").sub("i").
                        text("=").pi().sub("i").text("(1-").pi().sub("i").text(").");
                explainGui.put("Option Hajek's variance estimator", hajekExplained);
                explainGui.put("Add", new HtmlCode().text("Under the header 'Select Estimator', "
                        + "a menu shows available basic types of estimators. The final estimator is assisted by "
                        + "or is based on the currently selected model. Press 'Add' to add the estimator to "
                        + "the list 'Estimators'.  "));
                explainGui.put("Select Statistics", new HtmlCode().text("There are four types of "
                        + "domain statistics available.  All of them can be selected simultaneously.  "
                        + "When 'Domain totals' is selected, the output table shows estimated domain totals "
                        + "in each domain. When 'Domain means' is selected, another table is created for "
                        + "estimated domain means. It can be seen by selecting the table from the "
                        + "'Current Table' menu appearing above the table. The denominator in "
                        + "domain means is selected below the 'Domain means' checkbox. "
                        + "To include estimated variances of domain estimates, select 'Variance and "
                        + "MSE'. 'Random Effects' includes estimates of random effects in the output. "
                        + "Talratia starts creating the output tables after you click 'Calculate'."));
                explainGui.put("Calculate", new HtmlCode().text("Talratia starts creating "
                        + "the selected types of output tables after you click 'Calculate'."));
                explainGui.put("Output", new HtmlCode().text("Output may be spread over several tables. "
                        + "Menu 'Current Table' determines which one is shown. Output tables can be added "
                        + "to report (push 'Report') or exported to a text file ('Export')."));
                explain.put("Change of population", new HtmlCode().text("If you change "
                                + "the population when a model has already been fitted, please, "
                                + "fit the model again."));
                explain.put("Estimators have memory", new HtmlCode().text("When you have "
                        + "created an estimator, its properties can be changed only by using 'Options..'. "
                        + "For example, if you change the stratum variable or weights, "
                                + "an estimator created earlier remembers the earlier stratum variable "
                                + "and weights. To use the new stratum variable or weights, you "
                                + "have to create a new domain estimator. "));
                // Six estimator keys below all point to the same Help.pdf in the application's
                // help subdirectory.
                final File help_parent = new talratia.directory.Home().subdir("help");
                explain.put("HT", new File(help_parent, "Help.pdf"));
                explain.put("Hajek", new File(help_parent, "Help.pdf"));
                explain.put("GREG", new File(help_parent, "Help.pdf"));
                explain.put("SYN", new File(help_parent, "Help.pdf"));
                explain.put("EBLUP", new File(help_parent, "Help.pdf"));
                explain.put("Pseudo-EBLUP", new File(help_parent, "Help.pdf"));
                explain.put("Hajek's variance estimator", hajekExplained);
                explain.put("Additivity", new HtmlCode().text("Domain estimates are called additive if they add up to a "
                        + "corresponding estimate of the population total. "
                        + "HT and SYN estimates are always additive. GREG estimates "
                        + "assisted by a linear model are additive, unless the option of domain size "
                        + "correction is chosen. In general, Hajek estimates are not additive. "
                        + "EBLUP estimates are additive, as the population estimate is defined as "
                        + "the sum over domain estimates."));
                explain.put("Extended response variable", new HtmlCode().
                        text("Extended response variable equals the response in the domain but is zero outside the domain. "));
                explain.put("Extended residual", new HtmlCode().text("Extended residual is defined as "
                        + "(extended response) - (model fit). If this option is selected, "
                        + " extended residuals are used in variance estimation. Their use takes into account "
                        + "the randomness of domain sizes "
                        + "in the case of unplanned domains."));
                // Put after the explain entries, so these two how-to items come last in the how-to
                // map.
                howTo.put("Avoid zero variances", new HtmlCode().text("If the variance of a GREG "
                        + "estimator is calculated over each domain only, domains missing from sample "
                        + "get zero variance estimates. If variance is calculated over the whole sample, "
                        + "zero variance are usually avoided. In HT estimation, all variance estimators "
                        + "yield zero variances in empty domains. "));
                howTo.put("Avoid negative estimates", new HtmlCode().text("Negative estimates are "
                        + "possible even when all responses are positive. Especially GREG may yield "
                        + "negative estimates if the model is poor. You could attempt a model that "
                        + "describes domain differences. A fixed model with domain indicators "
                        + "or a mixed model should yield better results. An HT or Hajek estimate "
                        + "is always positive or zero when responses are positive. "));

            } catch (IOException ex) {
                Logger.getLogger("global").log(Level.SEVERE, null, ex);
            }
        }
        
        @Override
        public boolean hasFiles() {
            return false;
        }
        
        @Override
        public HtmlCode introduction() {
            return new HtmlCode()
                    .text("Here you create domain estimators using the information "
                    + "and models of previous pages. Domain classification is selected among classifications "
                    + "created on page 'Transformations'.  Estimates can be calculated for the whole population, too. "
                    + "The list of current regression and mixed models is "
                    + "shown under header 'Available Models'. The following domain estimators are available: "
                    + "HT, Hajek, GREG, EBLUP, Synthetic Estimator, and Pseudo-EBLUP. Talratia calculates domain totals and "
                    + "domain means.  Variance estimates and estimates of MSE are optional. ")
                    .p().text(
                    "In the sampling design, every domain should have non-zero probability of containing "
                    + "observations in the sample, but in a random sample some domains may not be present. Talratia allows for an "
                    + "empty domain:  a GREG estimate is the sum of fitted values, and in mixed models, a zero random effect "
                    + "is assigned to an empty domain. ");
        }
        
        @Override
        public HtmlCode theory() {
            return new HtmlCode()
                    .text("Domain estimators are classified into design-based and model-based "
                    + "estimators. In design-based estimation by HT, Hajek, or GREG, the population "
                    + "is regarded as fixed and the estimator should be "
                    + "nearly unbiased under repeated sampling. Design weights, inverses of "
                    + "inclusion probabilities, are incorporated into  these estimators. Model-based "
                    + "estimators (EBLUP, Synthetic Estimator) often have smaller MSE than design-based "
                    + "estimators but they may have design bias.  Pseudo-EBLUP estimator resembles "
                    + "EBLUP, but it is nearly design unbiased.  ")
                    .p().text("Details of the estimators and their options are explained "
                    + "under Help tab 'Explain'.");
        }
        
        @Override
        public Map<String, Object> howTo() {
            return howTo;
        }
        
        @Override
        public Map<String, Object> explainGui() {
            return explainGui;
        }
        
        @Override
        public Map<String, Object> explain() {
            return explain;
        }

    }

  
}
