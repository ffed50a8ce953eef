/*
 * A GUI element that lets the user choose the time variable and hands the chosen Time role to a
 * TimeVaryingEffects. The constructor lists the population's variables and creates the Time role
 * over the sample and population. gui builds the grid once through GuiBuilder, which places a hint
 * pane above the Time role's own grid and registers a Listener. When the role receives a non-empty
 * actor, the listener submits a background task that calls includeTime, then the afterSelection
 * command, then the timeSelected expectation.
 */
package talratia.mixed.effects;

import talratia.data.VariablesInData;
import talratia.mixed.roles.Time;
import talratia.roles.RoleIF;
import talratia.roles.RoleListener;

import java.io.Serializable;
import java.util.concurrent.Callable;

import matrix.BaseVec;

import util.command.Command;
import util.concurrent.Background;
import util.contract.PreCondition;
import util.gui.EditorPaneIF;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.PanelIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.gui.gridbag.Rendering;
import util.html.HtmlCode;
import util.lists.AliasedList;
import util.tests.TargetState;

/**
 * Mechanism for specifying time in sample and population
 *
 */
public class TimeSpecification implements Gui, CorrelationInformation, Serializable
{
    private GridBag grid;
    private static final int ROWS = 20;
    private final CorrelationSelection selection;
    private final Time time;
    private final TimeVaryingEffects effects;
    private final Command afterSelection;

    public static final TargetState timeSelectionAvailable = new TargetState("Time selection gui visible");
    public static final TargetState timeSelected = new TargetState("Time has been selected");
    public static final long serialVersionUID = 190308L;

    public TimeSpecification(CorrelationSelection selection,
        TimeVaryingEffects effects, Command afterSelection)
    {
        // effects and afterSelection are checked here, so a null fails at construction rather than
        // later inside the background task.
        PreCondition.notNull("arg", effects, afterSelection);
        this.effects = effects;
        this.afterSelection = afterSelection;
        this.selection = selection;
        AliasedList<BaseVec> variables = 
            new VariablesInData(ROWS, effects.model().population()).list();
        time = new Time(effects.model().sample(), effects.model().population(), variables);
    }

    @Override
    public synchronized GridBag gui()
    {
        // The method is synchronized and uses a null check, so the grid is built once and the same
        // instance is returned afterwards; the listener is therefore registered only once.
        if (grid == null)
        {
            grid = new GridFactory(new GuiBuilder()).create();
        }
        return grid;
    }

    private class GuiBuilder implements GridBuilder
    {
        @Override
        public void build(GridBag grid)
        {
            PanelIF hints = grid.create(PanelIF.class, "hints");
            grid.add(hints, new Rendering(0, 0).setSize(6, 2));
            EditorPaneIF pane = grid.create(new HtmlCode().text("Specify time in the sample.  "
                + "It should be valid also in population.  "));
            GridBag timeGui = time.gui();

            hints.add(pane);
            grid.addNextRow(timeGui, 0);
            
            // The listener is attached only when the grid is built, so a selection is forwarded
            // only after gui() has been called.
            time.listeners().add(new Listener());
        }
    }

    private class Listener implements RoleListener<BaseVec>
    {
        @Override
        public void newActor(RoleIF<BaseVec> role)
        {
            Callable<Object> task = new Callable<Object>()
            {
                @Override
                public Object call()
                {
                    // The order is needed: includeTime builds the domain lists before
                    // afterSelection runs and before the timeSelected expectation receives the
                    // role.
                    effects.includeTime(Time.class.cast(role));
                    afterSelection.execute();
                    selection.expectations().execute(timeSelected, Time.class.cast(role));
                    return null;
                }
            };
            // An empty role, with no variable chosen, submits no task.
            if (! role.isEmpty())
            {
                // The task runs in the background, so the listener returns without waiting for
                // includeTime.
                Background.submit("Time Specification", task);
            }
        }
    }

    public Time time()
    {
        return time;
    }
}
