package talratia.data;

import talratia.roles.RoleIF;
import talratia.roles.RoleListener;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import matrix.BaseVec;

import util.concurrent.Background;
import util.concurrent.SmallGuiTask;
import util.concurrent.ThreadConfined;
import util.gui.LabelIF;
import util.gui.gridbag.Rendering;
import util.lists.AliasedList;

/**
 * Displays a list of the variables in the data set of a role.
 *
 **/
public class VariablesInData extends Variables
        implements RoleListener<DatasetIF>, DataList {

    /**
     * A label to show a name for the list of regressors.
     * 
     **/
    @ThreadConfined("EDT")
    private LabelIF dataLabel;

    private final RoleIF<DatasetIF> data;

    private final AliasedList<BaseVec> variables;

    private VariablesInData(AliasedList<BaseVec> list,
                            int rows,
                            RoleIF<DatasetIF> role) {
        super(list, rows);
        data = role;
        variables = list;
        variables.sort();
        // The header label is added later on the GUI thread; it is queued there before this
        // registers, so the label updates of new actors run after it.
        Background.invokeLater(new GuiCreation());
        // Registers before the variables are filled, so a new actor arriving during construction
        // still updates the list.
        role.listeners().add(this);
    }

    /**
     * Lists the contents of the list of regressors in a GUI.
     *
     * @param rows The height to make the lists/figures panel.
     * 
     * @param role The role holding the data set we are going to list.
     **/
    public VariablesInData(int rows,
                    RoleIF<DatasetIF> role) {
        this(new AliasedList<BaseVec>(), rows, role);
        // A role with no actor yet leaves the list empty, to be filled by newActor.
        if (role.actor() != null) {
            variables.addAllAndSort(role.actor().variables());
        }
    }


    /**
     * Updates the whole model, after a new actor shows up in the role.
     * 
     * @param list Regressors to put into the model.
     **/
    protected void updateModel(List<BaseVec> list) {
        // The same list object is refilled, so list() callers see the new contents.
        variables.clear();
        variables.addAllAndSort(list);
        setModel(variables);
    }

    @Override
    public AliasedList<BaseVec> list() {
        return variables;
    }

    protected RoleIF<DatasetIF> data() {
        return data;
    }

    /**
     * Sets the name in the list label. Needs a GUI, so make the label
     * and pass it to the Swing thread for execution.
     *
     **/
    private void updateLabel() {
        new SmallGuiTask() {
            @Override
            public void run() {
                dataLabel.setText("Variables in "
                                  + data.nameString());
            }
        };
    }

    /**
     * Creates the label above the list.
     *
     * 
     **/
    private class GuiCreation implements Runnable {

        /**
         * This starts out as a blank. When the data change, we need to
         * pick up on it and refill the model, etc.
         * 
         **/
        @Override
        public void run() {
            // The header goes in row 0, above the list panel, which starts at row 1.
            if (gui() != null) {
                dataLabel = gui().addListHeader(" ",
                                                    new Rendering(0, 0).setSize(WIDTH, 1).west());
                updateLabel();
                gui().pack();
            }
        }
    }

    /**
     * Sets a new model from the data set role's new actor.
     * 
     * @param role The DatasetIF.
     **/
    @Override
    public void newActor(RoleIF<DatasetIF> role) {
        updateLabel();
        // Expects a non-null actor, since variables() is called on it directly.
        updateModel(role.actor().variables());
    }

    /**
     * Returns the role's data set in a list.
     */

    @Override
    public List<DatasetIF> dataList() {
        List<DatasetIF> datas = new ArrayList<>();
        // Always one element, which is null when the role has no actor.
        datas.add(data.actor());
        return datas;
    }


    @Override
    public void addPopulationSelectionListener(ActionListener listener) {
        // DUD
    }


    @Override
    public void removePopulationSelectionListener(ActionListener listener) {
        // DUD
    }
}
