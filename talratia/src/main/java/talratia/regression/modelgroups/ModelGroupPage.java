/*
 * Builds the "Model Groups" page of the book around one ModelGroups object, which is made in the
 * constructor from the model of the regression page. The grid is filled once, on the first call to
 * gui(), with a help button and the grid of ModelGroups. GroupHelp supplies the introduction,
 * theory and keyed HTML texts that HelpAction shows. The Commandable side only describes the page
 * by its title and ignores added commands and expectations. modelGroupSelection() and model() pass
 * through to ModelGroups, so callers reach the classifier box and the fitted groups through this
 * page.
 */
package talratia.regression.modelgroups;

import talratia.Main;
import talratia.book.AbstractPageClass;
import talratia.book.HelpAction;
import talratia.book.Helper;
import talratia.regression.RegressionPage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import util.concurrent.Background;
import util.concurrent.Gate;
import util.gui.ButtonIF;
import util.gui.ComboBoxIF;
import util.gui.GridBuilder;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Rendering;
import util.html.HtmlCode;
import util.tests.Commandable;
import util.tests.Expectation;
import util.tests.TargetedCommand;

/**
 * Page for creating model groups by a classification and for editing
 * the model of each group.
 *
 */

public class ModelGroupPage extends AbstractPageClass implements Commandable
    {
    /**
     * Starts closed, and nothing in this class opens it; enabled() hands out this same instance.
     */
    private final Gate enabled = Gate.createClosed();

    /**
     * Shared by gui(), modelGroupSelection() and model(), so all three work on the groups fitted
     * from the regression page's model.
     */
    private final ModelGroups modelGroups;

    // set true by first invocation of gui():
    private final AtomicBoolean guiReady = new AtomicBoolean(false);

    // constructor ===================================================>>

    public ModelGroupPage() {
        super();
        // The regression page must already be in the book when this page is constructed, because
        // its model becomes the base of every group fit.
        RegressionPage regressionPage = Main.book().page(RegressionPage.class);
        modelGroups = new ModelGroups(regressionPage.model());
        // GuiCreation's run() is empty, so no components are built here; the grid is filled later
        // by the first call to gui().
        Background.invokeAndWait (new GuiCreation());
        }

    /**
     *Inits GUI, lazy on demand.
     *@return this.{@link AbstractPageClass#gui}
     */

    //creates this.gui
    public synchronized GridBag gui() {
        // The flag flips only on the first call, so the help button and the groups grid are added
        // once; later calls return the already filled grid from super.gui().
        if (guiReady.compareAndSet(false, true)) {
            GuiBuilder builder = new GuiBuilder();
            builder.build (super.gui() );
        }
        return super.gui();
        }

    // Gui Creation ==========================================>>

    private class GuiBuilder implements GridBuilder
        {
        /**
         * Puts the help button at column 1 of row 0 and the groups grid at column 0 of row 1,
         * below it, then packs the grid.
         */
        public void build(GridBag grid) {
            ButtonIF help = grid.create (new HelpAction(new GroupHelp()));
            grid.add(help, new Rendering(1,0));
            grid.add (modelGroups.gui(), 0, 1);
            grid.pack();
            }
        }

    private class GuiCreation implements Runnable
        {
        // should be empty
        public void run() {}
    }

    // Accessors ==========================================>>

    public Gate enabled() { return enabled; }

    /**
     * Also serves as name() and as the title added by describe(), so changing it renames the page
     * in all three places.
     */
    public String title() { return "Model Groups"; }

    // Commandable =========================>>

    public void describe() { addTitle (title()); }

    public String name() { return title(); }

    /**
     * Commands and expectations are accepted and dropped, so nothing is recorded for this page.
     */
    public void add (TargetedCommand command) { }
    public void add (Expectation expectation) { }

    /**
     *@return the combo box of the {@link ModelGroups#gui() model groups gui}
     */

    public ComboBoxIF modelGroupSelection() {
        // The groups grid holds three combo boxes, so the classifier box is looked up by its name.
        return modelGroups.gui().get (ComboBoxIF.class, ModelGroups.BOX);
        }

    /**
     *@return this.{@link ModelGroups#model model()}
     */

    public LinearRegressionGroup model() { return modelGroups.model(); }


    // Help for ModelGroups ====================================>>

    private class GroupHelp implements Helper
        {
        // actual maps to fill below
        private final Map<String, HtmlCode> howTo = new LinkedHashMap<String, HtmlCode>();
        /**
         * Keys are the labels of controls on the page ("Singular", "Show", "To Domain
         * Estimation"); the linked map keeps them in insertion order.
         */
        private final Map<String, HtmlCode> explainGui = new LinkedHashMap<String, HtmlCode>();
        private final Map<String, HtmlCode> explain = new LinkedHashMap<String, HtmlCode>();

        /**
         * Fills the maps once when HelpAction gets its helper; howTo(), explainGui() and explain()
         * return these same map objects, not copies.
         */
        public GroupHelp() {
            explain.put ("Extended response variable",
                 new HtmlCode()
                 .text ("Extended response variable equals the response in the domain " +
                    "but is zero outside the domain. " +
                    "Observe that the sum of extended response " +
                    "variable over model groups equals the domain sum of the original response. " +
                    " Therefore the domain total can be estimated by the sum of the extended response's " +
                    "estimated totals over model groups."));
           
            howTo.put ("Create",
                new HtmlCode()
                .text ("Select the classification defining the groups and press 'Create New Groups'.  " +
                      "After updating y variable, weights or auxiliary variables you should push 'Create New Groups' to take the changes into account. " +
                      "If some models could not be fitted due to linear dependencies of x variables, the menu 'Singular' shows these models. " +
                      "You can edit each model selected from menu 'Show'. "));

            explainGui.put ("Singular",
                new HtmlCode()
                .text ("This menu shows singular models.  If you select one of the " +
                     "models, its regression table appears for editing."));

            explainGui.put ("Show",
                   new HtmlCode().text ("Selects the model to be shown. " +
                        "Model groups are identified by class labels. "));
            
            explainGui.put ("To Domain Estimation",
                    new HtmlCode().text ("Shows the page for domain estimation."));
            
            }

        // for HelpAction
        public HtmlCode introduction() {
            // A new HtmlCode is built on every call; p() ends each paragraph and br() breaks the
            // lines of the reference list.
            return new HtmlCode()
            .text ("A model group is a subset of a population with an associated " +
                "model.  The models are fitted independently of each other in " +
                "corresponding subsets of the sample.  The regression model at " +
                "previous page defines the y variable and the auxiliary variables initially included in each model.  " +
                "By using model groups we can easily account for differences " +
                "in level and slopes between domains.  On the other hand, in " +
                "small domains the data set may be too small for reliable " +
                "model fitting. ")
            .p()

            .text ("Model groups have been used in GREG estimation (Estevao et al., 1995).")
            .p()

            .bold   ("References").br()
            
            .text ("Estevao, V. M., M. A. Hidiroglou, and C.-E. S\u00e4rndal (1995). "+
                    "Methodological principles for a Generalized Estimation System at "+
                    "Statistics Canada. Journal of Official Statistics 11, 181-204.").br()
                    
            .text ("Lehtonen, R. and A. Veijanen (2008). Design-based methods for estimation for domains " +
                    "and small areas.  In: Rao,C.R. and Pfefferman,D. (eds.), Handbook of statistics, "+
                    "vol. 29, Sample surveys: Theory, Methods and Inference.  In print.");
           
            }

        /**
         * Like introduction(), returns fresh HTML on each call, which explains why a
         * classification need not match the domains.
         */
        public HtmlCode theory() {
            return new HtmlCode()
            .text ("By using model groups identical with domains we can define domain-specific models. " +
                "Although the models initially contain same x variables as the linear model of the previous page, " +
                "selection of x-variables can be changed. " +
                "The classification determining the model groups does not have to be compatible with the domains. " +
                "Each domain may intersect the groups, " +
                "but then it is necessary to use extended domain responses, " +
                "specified as an option of GREG estimator.");
            }

        public Map<String, HtmlCode> howTo() { return howTo; }

        public Map<String, HtmlCode> explainGui() { return explainGui; }

        public Map<String, HtmlCode> explain() { return explain; }

        /**
         * The help declares that it has no attached files.
         */
        public boolean hasFiles() { return false; }

        }
    }
