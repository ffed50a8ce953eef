package talratia.regression;

import components.buttons.EditableBoolean;

import talratia.data.DatasetIF;
import talratia.data.role.CurrentData;
import talratia.data.role.PopulationIF;
import talratia.data.role.ResponseIF;
import talratia.data.role.SampleIF;
import talratia.data.role.WeightIF;
import talratia.models.EstimationMethodIF;
import talratia.models.ModelStorage;
import talratia.output.TitleSource;
import talratia.regression.table.RegressionInteractionTable;
import talratia.roles.RoleIF;
import talratia.roles.RoleListener;
import talratia.session.SessionStateful;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import matrix.BaseVec;

import util.command.UndoableCommand;
import util.concurrent.GuardedBy;
import util.concurrent.SmallGuiTask;
import util.contract.Invariance;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.html.HtmlCode;
import util.patterns.HolderProxy;

public class InteractiveLinearRegression extends LinearRegression implements Serializable, LinearRegressionIF, Gui, TitleSource, SessionStateful {

    public static final long serialVersionUID = 190308L;

    /**
     * Shared by every instance. After setNonresponding() none of them rebuilds its potential
     * x-variables on response or data changes, and nothing shown sets the flag back to true.
     */
    private static AtomicBoolean responding = new AtomicBoolean(true);

    private transient GridBag grid;

    private final transient SingularityWarning singularityWarning;

    private final transient UpdatingMessage updating;

    /*
     * when selected, t-statistics and correlations are recalculated after every change in the x-variables
     */
    private final transient EditableBoolean updateT;

    private final transient RegressionInteractionTable table;

    private final Invariance invariance;


    private final GuiBuilder builder;

    private final AtomicBoolean forced_updateT;

    /**
     * Linear Regression that also holds a number of listeners:
     * <ul>
     * <li>on "response y" changed: triggers call to LinearRegression.treatAsIndicatorModel() if the response is set to empty, otherwise updates
     *     the list of potential x-variables with {@link #updatePotentialX()}</li>
     * <li>on sample or population changed: updates the list of potential x-variables when real data is present</li>
     * </ul>
     * <p>
     * It also constructs the interaction table of the model.</p>
     *
     * @see #updatePotentialX
     *
     */


    protected InteractiveLinearRegression(WeightIF w) {
        super(w);

        List<AuxiliaryVariable> potential = new XListFromData();

        setPotential(potential);

        y().listeners().add( new ResponseListener() );

        DataListener dataListener = new DataListener();
        CurrentData.sample().listeners().add(dataListener);
        CurrentData.population().listeners().add(dataListener);

        builder = new GuiBuilder( potential );


        singularityWarning = new SingularityWarning();


        updating = new UpdatingMessage();

        forced_updateT = new AtomicBoolean(false);

        // Runs when the checkbox is toggled. It refits at once and refreshes the table so t and
        // correlations match the current x-variables.
        UndoableCommand updateTCommand = new UndoableCommand() {

            @Override
            public void undo() {
                // no undo is necessary
            }

            @Override
            public void execute() {
                calculateFit();
                if (table != null) {
                    table.fitUpdated();
                }
            }

        };
        updateT = new EditableBoolean("Update t, corr", true, "Check this to update t-statistics and correlations after every change in the x-variables", updateTCommand);

        // create the components on the awt thread
        HolderProxy<RegressionInteractionTable> proxy = new HolderProxy<>(null);
        new SmallGuiTask() {

            @Override
            public void run() {
                proxy.set(new RegressionInteractionTable(InteractiveLinearRegression.this, potential));
            }

        };
        // Reads the holder right after the SmallGuiTask is created, so the table is present only
        // if that task has run by then. Later code still checks table for null before using it.
        table = proxy.get();

        invariance = new Invariance(InteractiveLinearRegression.class, this);

    }

    public static synchronized void setNonresponding() {
        responding.set(false);
    }

    /**
     * Constructor that does not install any listeners.
     */
    protected InteractiveLinearRegression(ResponseIF y, SampleIF sample, PopulationIF population, List<AuxiliaryVariable> xlist, Class<? extends EstimationMethodIF> methodType, List<AuxiliaryVariable> potential) {
        super(y, sample, population, xlist, methodType, false);

        setPotential(potential);
        builder = new GuiBuilder(potential);
        singularityWarning = new SingularityWarning();
        // This checkbox has no command, so toggling it does not refit. The first constructor's
        // checkbox calls calculateFit() and refreshes the table.
        updateT = new EditableBoolean("Update t,corr", true, "Check this to update t-statistics and correlations after each change in the x-variables");

        forced_updateT = new AtomicBoolean(false);

        // create the components on the awt thread
        HolderProxy<RegressionInteractionTable> proxy = new HolderProxy<>(null);
        new SmallGuiTask() {

            @Override
            public void run() {
                proxy.set(new RegressionInteractionTable(InteractiveLinearRegression.this, potential));
            }

        };
        table = proxy.get();

        updating = new UpdatingMessage();

        // This constructor installs no listeners and creates no Invariance. The field stays null
        // for models built this way.
        invariance = null;
    }

    @Override
    public synchronized GridBag gui() {
        if (grid == null)
            grid = new GridFactory( builder ).create();
        return grid;
    }

    @Override
    public Object sessionModel() {
        return table;
    }

    private class GuiBuilder implements GridBuilder, Serializable {
        private final List<AuxiliaryVariable> xlist;

        public GuiBuilder( List<AuxiliaryVariable> xlist) {
            this.xlist = xlist;
        }

        @Override
        public void build(GridBag grid) {
            grid.add( updating.gui(), 0, 0 );
            grid.add( updateT.gui(), 2, 0 );
            grid.add( singularityWarning.gui(), 3, 0);


            grid.add( table.gui(), 0, 1);

            // The table starts disabled. endUpdate() enables it once a fit has finished.
            table.disable();
        }
    }

    public void forcedUpdateT() {
        forced_updateT.set(true);
    }

    /**
     * Turns off the automatic updating of t-statistics and correlations.
     */
    public void forcedSilentUpdateT() {
        updateT.setSelected(false);
    }

    /**
     * @return whether updateT has been set or the calculation of t has been forced.
     */
    @Override
    public boolean updateT() {
        // getAndSet clears the forced flag, so a forcedUpdateT() request is used up by exactly one
        // call. It is not used up while the checkbox is selected, because the || short-circuits.
        return updateT.value() || forced_updateT.getAndSet(false);
    }

    /**
     * @return the interaction table of this regression
     */
    public RegressionInteractionTable table() {
        return table;
    }

    @Override
    public boolean equals(Object arg) {
        return super.equals(arg);
    }

    @Override
    public int hashCode() {
        // A constant hash stays consistent with super.equals whatever fields that compares, at the
        // cost of one shared bucket.
        return 0;
    }

    /**
     * Checks the current status of estimate and warns if it's singular.
     */
    @Override
    public void checkSingularity() {
        // Skips the check while the model is invalid, since method() then has no estimate to test.
        if (isValid() && singularityWarning != null) {
            if (method().singular()) {
                singularityWarning.execute();
            } else {
                singularityWarning.undo();
            }
        };
    }

    @GuardedBy("InteractiveLinearRegression.class")
    private static int version = 0;  // number of stored models

    @Override
    protected void storeResults() {
        // The class lock is held across the remove/increment/put sequence so that two models
        // storing at once cannot both read the same version. The stored key then matches the
        // version set on the results.
        synchronized (InteractiveLinearRegression.class) {
            // Each pass removes the key built from the current version, which is the previous
            // model's key. With version 2, "Regression Model 2" is removed twice, then "Regression
            // Model 3" is stored. The loop never runs on the first store, when version is 0.
            for (int k=0; k<version; k++)
                ModelStorage.get().remove("Regression Model " + version);
            version++;
            RegressionResultsIF results = results();
            results.setVersion(version);
            ModelStorage.get().put("Regression Model " + version, results);
        }
    }

    @Override
    public void startUpdate() {
        // Guarded because startUpdate/endUpdate may be reached through the superclass constructor,
        // before this class has assigned updating and table.
        if (updating != null) {
            updating.execute();
            if (table != null)
                table.disable();
        }
    }

    @Override
    public void endUpdate() {
        if (updating != null) {
            updating.undo();
            if (table != null)
                table.enable();
        }
    }

    /**
     * Updates the title, see {@link RegressionInteractionTable#titleSourceChanged()}.
     */
    public void updateTitle() {
        table.titleSourceChanged();
    }

    @Override
    public HtmlCode title() {
        // Falls back to "y" while no response variable has been assigned.
        return new HtmlCode()
               .text("Linear Regression Model of ")
               .plus(
                       y().actor() == null
                       ? new HtmlCode().text("y")
                       : y().actor().name().toCode()
                       );
    }

    /*
     * Listeners
     */

    /**
     * A listener of the response: treats the model as an indicator model when the response is emptied,
     * otherwise updates the potential x-variables.
     */

    private class ResponseListener implements RoleListener<BaseVec> {

        @Override
        public void newActor(RoleIF<BaseVec> role) {
            // An emptied response turns the model into an indicator model. This happens even when
            // responding is false.
            if (role.isEmpty()) {
                treatAsIndicatorModel();
            }
            else
                if (responding.get()) {
                    updatePotentialX();
                }
        }
    }

    /**
     * A listener of the sample and population: updates the potential x-variables when real data is present.
     */

    private class DataListener implements RoleListener<DatasetIF> {

        @Override
        public void newActor(RoleIF<DatasetIF> role) {
            // Reacts only when the new sample or population holds real data. Empty placeholders
            // leave the potential list unchanged.
            if (role.actor().hasRealData()) {
                if (responding.get()) {
                    updatePotentialX();
                }
            }
        }
    }




    @Override
    public void weightUseChanged() {
        super.weightUseChanged();
        // A change of weight use alters the fit, so the table is refreshed to show it.
        if (table != null)
            table.fitUpdated();
    }
}
