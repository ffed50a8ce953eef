/*
 * Holds the model groups fitted from a base LinearRegression, together with the grid for choosing
 * a classification and viewing each group's model. Picking a classifier in the groups role reaches
 * ClassifierListener, which enables "Create New Groups" only when the classifier has more than one
 * class. Pressing the button runs Creation: a background task fits a LinearRegressionGroup, a
 * GuiTask fills the "Show" and "Singular" lists, and a further background task stores the results
 * and logs the singular groups. Choosing an entry in either list puts that group's regression
 * table in the panel. The model field is shared across threads through synchronized accessors, and
 * the list models are confined to the event thread.
 */
package talratia.regression.modelgroups;

import components.buttons.ButtonAction;
import components.buttons.WarningLabel;

import talratia.Main;
import talratia.book.Link;
import talratia.classification.Classifier;
import talratia.estimation.MethodPage;
import talratia.exception.ErrorLogger;
import talratia.models.ModelStorage;
import talratia.output.TableContainer;
import talratia.regression.InteractiveLinearRegression;
import talratia.regression.LinearRegression;
import talratia.roles.ClassifierRole;
import talratia.roles.RoleIF;
import talratia.roles.RoleListener;
import talratia.transformations.TransformationPage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import swinggui.panel.SwingPanel;

import util.command.Command;
import util.concurrent.Background;
import util.concurrent.GuardedBy;
import util.concurrent.SmallGuiTask;
import util.concurrent.ThreadConfined;
import util.contract.Invariance;
import util.contract.N0;
import util.gui.AspectedDimension;
import util.gui.ButtonIF;
import util.gui.ComboBoxIF;
import util.gui.ComboBoxModelIF;
import util.gui.ComboBoxModelImpl;
import util.gui.ComponentFactoryProxy;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.LabelIF;
import util.gui.ListModelIF;
import util.gui.ListModelImpl;
import util.gui.PanelIF;
import util.gui.UpdatablePanelIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.gui.gridbag.Rendering;
import util.html.HtmlCode;
import util.lists.AliasedList;

/**
 * Storage and GUI for the case that we have {@link LinearRegressionGroup LinearRegressionGroup}
 * as the active model. The class includes class selector combo box and
 * button and listener and commands for updating group model objects.  Singular group
 * models are also stored.
 *
 */

public class ModelGroups implements Gui,Serializable
    {
    /**
     * Built from the classifiers of the transformation page; its combo box gets the name BOX so
     * ModelGroupPage can find it among the grid's combo boxes.
     */
    @N0
    private final ClassifierRole groups;

    // used in ClassifierListener:
    private final ButtonAction create;

    /**
     * Null until the first gui() call; the list models and combo boxes below are created together
     * with it.
     */
    private GridBag grid;

    public static final String BOX = "ModelGroupBox";

    /**
     * Shown with execute() when fitting starts and removed with undo() after the results are
     * stored.
     */
    private final WarningLabel updating;

    @N0
    private final LinearRegression base;

    /**
     * Null until the first successful creation; each creation replaces it with a newly fitted
     * group set.
     */
    @GuardedBy ("this")
    private LinearRegressionGroup model;

    /**
     * Holds the entries of the "Show" box; it is refilled by GuiTask and cleared when the
     * classifier can't form groups.
     */
    @ThreadConfined ("EDT")
    private ListModelIF<ModelGroup> groupList;

    /**
     * Holds the entries of the "Singular" box; only GuiTask clears and refills it.
     */
    @ThreadConfined ("EDT")
    private ListModelIF<ModelGroup> singularList;

    // created in gui, final
    private ComboBoxIF groupSelection;

    // created in gui, final
    private ComboBoxIF singularSelection;

    // created in gui, final
    private UpdatablePanelIF currentGroup;

    private final Invariance invariance;

    public static final long serialVersionUID = 190308L;


// constructor ===================================================>>

    public ModelGroups(LinearRegression base) {
        super();
        this.base = base;

        // The action runs Creation; it is disabled while the grid is built and enabled only by
        // ClassifierListener.
        create = new ButtonAction ("Create New Groups", "Create model groups using current regression model",
            new Creation());

        updating = new WarningLabel (new HtmlCode().font("Arial", 14).text ("Updating"),
                            new Rendering(0, 0).setFill("HORIZONTAL"),
                            "Model groups are being created", Color.yellow);
        // The transformation page must already be in the book, because its classifier list feeds
        // the group classifier.
        AliasedList<Classifier> list = Main.book().page(TransformationPage.class).classifications().classifiers();
        
        groups = new GroupClassifier(list);
        // The listener is registered after every field it uses exists, so a new classifier can
        // toggle the button and clear the panel.
        groups.listeners().add( new ClassifierListener());

        invariance = new Invariance (ModelGroups.class, this);
        }


    /**
     * Builds the grid once under the object lock; later calls return the same grid, so the combo
     * boxes and panel are made only once.
     */
    public synchronized GridBag gui() {
        if (grid == null) {
            GridBuilder builder = new GuiBuilder();
            grid = new GridFactory (builder).create();
            }
        return grid;
        }

    private class GuiBuilder implements GridBuilder
        {
        public void build(GridBag grid)
            {
            ComboBoxIF box = groups.gui().get(ComboBoxIF.class);
            // Naming the box before it is added lets ModelGroupPage.modelGroupSelection() find it
            // by BOX.
            box.setName (BOX);
            grid.add (groups.gui(), 0, 0);

            create.setEnabled (false);
            ButtonIF createButton = grid.create (ButtonIF.class, create);
            grid.add (createButton, new Rendering(2,0));

            // combo for selecting singular group model:
            singularList = new ListModelImpl<ModelGroup>();
            ComboBoxModelIF sboxModel = new ComboBoxModelImpl<ModelGroup>(singularList);
            singularSelection = grid.create(sboxModel);
            grid.addLabel ("Singular:", new Rendering(0, 1).east(), 4);
            grid.add (singularSelection, "singularSelection",
                new Rendering(1, 1).setSize(1, 1)
                .setFill("BOTH"));
            singularSelection.addItemListener( new SelectionListener());

            //combo for selecting active group model:
            groupList = new ListModelImpl<ModelGroup>();
            // Places "Show" on the row after the last used one; if the "Singular" row is row 1,
            // then "Show" goes on row 2.
            int row = grid.lastRow() + 1;
            ComboBoxModelIF boxModel = new ComboBoxModelImpl<ModelGroup>(groupList);
            groupSelection = grid.create(boxModel);
            grid.addLabel ("Show:", new Rendering(0, row).east(), 4);
            grid.add (groupSelection, "groupSelection",
                new Rendering(1, row).setSize(1, 1)
                .setFill("BOTH"));

            // The same listener class serves both boxes, so choosing a group in either one shows
            // its model in the panel.
            groupSelection.addItemListener( new SelectionListener());

            currentGroup = grid.create(UpdatablePanelIF.class);
            LabelIF label = grid.create(LabelIF.class, " ");
            currentGroup.add (label);
            ButtonIF link = grid.create (new Link (MethodPage.class));
            grid.add (link, "link", new Rendering(2, 1));

            grid.add (updating.gui(), 2, 2);
            // The panel spans three columns and three rows below everything added before it.
            grid.add (currentGroup, "panel", new Rendering(0, grid.lastRow()+1).setSize(3,3));
            grid.pack();
            // must be updatable:
            Dimension dim = AspectedDimension.dim43 (TableContainer.scrollerWidth()).vertical();
            PanelIF contents = new SwingPanel();
            contents.setMinimumSize (dim);
            contents.setSize (dim);
            // The same size is set on the placeholder contents and on the panel, so the area keeps
            // its size when a group table later replaces the contents.
            currentGroup.set( contents);
            currentGroup.setPreferredSize (dim);
            currentGroup.setMinimumSize (dim);
            currentGroup.setSize (dim);
            }
        }

    public synchronized LinearRegressionGroup model() { return model; }

    private synchronized void set_model (LinearRegressionGroup model) { this.model = model; }

    public Classifier classifier() { return groups.actor(); }

    
    public void set_classifier(Classifier clf) {
        groups.setActor(clf);
        }

    private class ClassifierListener implements RoleListener<Classifier>
        {
        public void newActor(RoleIF<Classifier> role) {
            // An empty role or a one-class classifier gives nothing to split, so the panel is
            // reset, the "Show" list emptied and creation disabled; for example, a classifier with
            // classes A and B takes the else branch and enables the button.
            if (role.isEmpty() || role.actor().classes().size() == 1) {
                // The shown panel, the list model and the button are handed to the event thread
                // because they are confined to it.
                new SmallGuiTask() {
                    public void run() {
                        currentGroup.set(gui().create(PanelIF.class));
                        groupList.clear();
                        create.setEnabled (false);
                        }
                    };
                // no model exists before the first creation
                if (model() != null) model().clear();
                }
            else new SmallGuiTask() {
                    public void run() {
                        create.setEnabled( true);
                        }
                    };
            }
        }

    /**
     * Fits model groups if {@link ModelGroups#groups groups} is
     *  {@code !groups.isEmpty()}.
     *@see #groups
     */

    private class Creation implements Command
        {
        /**
         * Fitting runs through Background.submit so the caller isn't held up; the emptiness check
         * runs again there because the role may have changed after the button was enabled.
         */
        public void execute() {
            Background.submit (new Runnable()
                {
                public void run() {
                    if (!groups.isEmpty()) {
                        updating.execute();
                        // The groups are fitted by the classifier chosen at run time, and each
                        // group is based on base; set_model publishes the result under the lock
                        // before the GUI task reads it.
                        set_model(new LinearRegressionGroup (classifier(), base));
                        Background.invokeLater( new GuiTask());
                        }
                    }
                });
            }

        // task for gui coordination:
        private class GuiTask implements Runnable
            {
            public void run() {
                ComponentFactoryProxy.checkThread();
                // The singular groups are copied into a local list so that the later background
                // task can build its message without touching the list model confined to the event
                // thread.
                final List<ModelGroup> singulars = new ArrayList<ModelGroup>();

                model().titleSourceChanged();
                groupList.clear();
                groupList.addAll (model().groups());
                // Selecting index 0 makes the "Show" box start on the first group, but only when
                // there is at least one group.
                if (groupList.getSize() > 0) groupSelection.setSelectedIndex (0);
                singulars.addAll (model().singularModels());
                model().enable();
                singularList.clear();
                for (ModelGroup group : singulars)
                    singularList.add (group);
                
                // Storing the results and removing the Updating label happen after the lists are
                // filled, off the event thread.
                Background.submit (new Runnable()
                    {
                    public void run() {
                        // Each creation overwrites the stored entry under this key with the
                        // results of the newest model.
                        ModelStorage.get().put ("Current Model Groups", model().results());
                        updating.undo();
                        // With two singular groups whose short strings are a and b, the logged
                        // text is "Singular model in groups:  a, b", and with one it reads
                        // "group:".
                        if (!singulars.isEmpty())
                            {
                            StringBuilder str = new StringBuilder();
                            str.append ("Singular model in ");
                            str.append (singulars.size()==1 ? "group: " : "groups: ");
                            for (Iterator<ModelGroup> iterator = singulars.iterator(); iterator.hasNext(); ) {
                                str.append (" " + iterator.next().toShortString());
                                if (iterator.hasNext()) str.append (",");
                                }
                            ErrorLogger.log (str.toString());
                            }
                        }
                    });
                }
            }
        }

    // selection listener for groupSelection and singularSelection:
    private class SelectionListener implements ItemListener
        {
        public void itemStateChanged(ItemEvent e) {
            ModelGroup selected = (ModelGroup) e.getItem();
            InteractiveLinearRegression groupModel = null;
            // The model of the chosen group is looked up in the current model and cast to
            // InteractiveLinearRegression so its own GUI and table can be shown.
            groupModel = (InteractiveLinearRegression) InteractiveLinearRegression.class.cast (model().groupModel(selected));

            // Nothing is shown until the panel exists and the lookup finds a model; otherwise the
            // panel keeps what it showed before.
            if (currentGroup != null && groupModel != null) {
                currentGroup.set(groupModel.gui());
                groupModel.table().enable();
                }
            }
        }
    }
