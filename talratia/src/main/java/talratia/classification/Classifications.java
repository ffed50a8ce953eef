package talratia.classification;

import components.buttons.ButtonAction;

import talratia.data.CompositeVariable;
import talratia.data.DataList;
import talratia.data.DatasetIF;
import talratia.data.role.CurrentData;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;
import talratia.indicators.ClassIndicator;
import talratia.roles.RoleIF;
import talratia.roles.RoleListener;
import talratia.session.SessionStateful;
import talratia.transformations.CreateIndicators;
import talratia.transformations.DeleteClassifier;
import talratia.transformations.RenameClassifier;
import talratia.transformations.VariableListSource;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Action;

import matrix.BaseVec;
import matrix.VectorIF;

import util.arrays.Combinations;
import util.command.Command;
import util.command.GuiTask;
import util.command.ParameterizedCommand;
import util.concurrent.Background;
import util.concurrent.Gate;
import util.concurrent.GuardedBy;
import util.concurrent.Immutable;
import util.concurrent.SmallGuiTask;
import util.concurrent.ToInvokeLater;
import util.contract.PostCondition;
import util.contract.PreCondition;
import util.gui.AspectedDimension;
import util.gui.ButtonIF;
import util.gui.ComponentFactoryProxy;
import util.gui.ComponentIF;
import util.gui.DialogIF;
import util.gui.DialogModel;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.ListIF;
import util.gui.ListModelIF;
import util.gui.ListModelImpl;
import util.gui.ScrollPaneIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.gui.gridbag.Rendering;
import util.lists.AliasedList;
import util.name.MutableName;
import util.tests.Commandable;
import util.tests.Expectation;
import util.tests.Expectations;
import util.tests.TargetState;
import util.tests.TargetedCommand;
import util.tests.TargetedCommands;

/**
 * Holds all the classifications of a session. {@link talratia.session.SessionStateful}.
 */

public class Classifications implements Gui, Serializable, Commandable, PropertyChangeListener, SessionStateful
{
    /** The set of experimental data. */
    private final DataList data;

    /** The selection of variables to classify. */
    private final VariableListSource variableSource;

    /** All classifications present. */
    private final AliasedList<Classifier> classifiers;

    /*
     * Data model of {@link #classifiers}.
     */

    private final AtomicReference<ListModelIF<Classifier>> listModel;

    /** List view of {@link #classifiers}. */
    private final AtomicReference<ListIF<Classifier>> list;

    /** Launches creation of a classification. */
    private final AtomicReference<Action> classificationAction;

    /** Launches a simple class = value classification. */
    private final AtomicReference<Action> simpleClassificationAction;

    /** Panel holding {@link Classifications#list}. */
    private final AtomicReference<ScrollPaneIF> panel;

    /** Maximum number of classifications in cross classification. */
    private static final int MAX_CL = 10;

    /** Gate for controlling waiting for creation of a classifier. */
    private final Gate gate;

    /** GUI of the classifications. */
    @GuardedBy("this")
    private GridBag grid;

    /** Registered commands. */
    private final TargetedCommands commands;

    /** Registered expectations. */
    private final Expectations expectations;

    /** State: classifier dialog is open. */
    public static final TargetState classifierDialogOpen = new TargetState("Classification dialog open");

    /** State: a classification has been accepted. */
    public static final TargetState classifierAccepted = new TargetState("Classification accepted");

    /** State: sample data saved. */
    public static final TargetState sampleSaved = new TargetState("Classification file saved for sample");

    /** State: population data saved. */
    public static final TargetState popSaved = new TargetState("Classification file saved for population");

    /** Color button labels with this. */
    public static final Color BUTTON_COLOR = Color.blue.darker();

    /** Serialization identifier. */
    public static final long serialVersionUID = 190308L;

    //=====================================================================================================================

    /**
     * Constructs the classifications frame.
     * 
     * @param data The set of experimental data.
     * @param variables The selection of variables to classify.
     */

    public Classifications(DataList data, VariableListSource variables)
    {
        PreCondition.notNull("arg", data, variables);
        this.data = data;
        this.variableSource = variables;
        // Registers for property changes only when the source exposes a listener list; otherwise
        // the actions are never enabled through propertyChange.
        if (variableSource.listeners() != null)
        {
            variableSource.listeners().add(this);
        }
        // The gate starts closed; it is opened when a classification is accepted, a dialog is
        // rejected, or crossing has finished.
        this.gate = Gate.createClosed();

        classifiers = new AliasedList<Classifier>();
        commands = new TargetedCommands();
        expectations = new Expectations();
        this.listModel = new AtomicReference<ListModelIF<Classifier>>();
        this.list = new AtomicReference<ListIF<Classifier>>();
        this.classificationAction = new AtomicReference<Action>();
        this.simpleClassificationAction = new AtomicReference<Action>();
        this.panel = new AtomicReference<ScrollPaneIF>();
        // Both actions run their command through GuiTask, so execute is invoked on the GUI thread.
        classificationAction.set(new ButtonAction("Classify...",
            "Create classifications of chosen classifications and population variable(s)",
            new GuiTask(new TriggerListener())));
        simpleClassificationAction.set(new ButtonAction("Classify!",
            "Classify a variable, each distinct value becomes a class",
            new GuiTask(new SimpleClassification())));
    }

    //---------------------------------------------------------------------------------------------------------------------

    /**
     * Listens to the sample when sample data is set.
     */

    public void listenToSample()
    {
        // Each call adds another listener; calling it twice would clear classifications twice for
        // each new sample.
        CurrentData.sample().listeners().add(new SampleListener());
    }

    //=====================================================================================================================

    /**
     * Returns the GUI model.
     */

    public ListIF<Classifier> list()
    {
        return list.get();
    }

    //=====================================================================================================================

    /**
     * Returns the classifications.
     */

    public AliasedList<Classifier> classifiers()
    {
        return classifiers;
    }

    //=====================================================================================================================

    /**
     * {@inheritDoc}
     */

    @Override
    public Object sessionModel()
    {
        return classifiers();
    }

    //=====================================================================================================================
    // GUI CONTENT
    //=====================================================================================================================

    /**
     * Class that initializes GUI of classifications. The method {@link Classifications#gui()} calls the method
     * {@link #build(GridBag)} of this class through a {@link GridFactory}.
     */

    private class GuiBuilder implements GridBuilder
    {

        //-----------------------------------------------------------------------------------------------------------------

        /**
         * Builds the GUI of classification.
         */

        @Override
        public void build(GridBag grid)
        {
            grid.addLabel(" ");
            grid.addListHeader("Classifications", new Rendering(0, 1).setSize(4, 1).southwest());

            // Disabled until the variable source includes sample data.
            classificationAction.get().setEnabled(false);
            simpleClassificationAction.get().setEnabled(false);

            //Creates (cross) classifications
            ButtonIF classify = grid.create(ButtonIF.class, classificationAction.get());
            classify.setText("Cross Classify");
            classify
                .setToolTipText("Create a cross classification of chosen classifications.");
            // Enabled only so the button can be set up here; it is disabled again at the end of
            // build.
            classify.setEnabled(true);
            grid.add(classify, "Classify", new Rendering(6, 2));

            ButtonIF edit = grid.create(ButtonIF.class, new ButtonAction("Edit", "Edit the selected classification",
                new EditAction()));
            grid.add(edit, 6, 3);

            //The panel holding classifications
            panel.set(grid.create(ScrollPaneIF.class, "panel"));

            // The classification list fills a 6 by 7 area below the header, and the action buttons
            // sit in column 6 to its right.
            grid.add(panel.get(), new Rendering(0, 2).setSize(6, 7).fillBoth());

            //Classifications are shown as a list
            listModel.set(new ListModelImpl<Classifier>(classifiers));
            // The list is created inside a SmallGuiTask; the list() calls below rely on it being
            // set once that task returns.
            initList();

            //Renaming classifications
            RenameClassifier renamer = new RenameClassifier(list());
            grid.add(renamer.trigger().gui(), 6, 4);

            //Removing classifications
            DeleteClassifier deleter = new DeleteClassifier(list(), classifiers);
            grid.add(deleter.trigger().gui(), 6, 5);

            //Creating indicators (variables) out of classifications
            CreateIndicators indicators = new CreateIndicators(data, list());
            grid.add(indicators.trigger().gui(), 6, 6);

            List<ButtonIF> buttons = new ArrayList<ButtonIF>();
            buttons.addAll(Arrays.asList(classify, edit));
            buttons.add(renamer.trigger().gui().get(ButtonIF.class));
            buttons.add(deleter.trigger().gui().get(ButtonIF.class));
            buttons.add(indicators.trigger().gui().get(ButtonIF.class));
            for (ButtonIF button : buttons)
            {
                button.setForeground(BUTTON_COLOR);
            }
            // The cross-classify button stays disabled after the build, so it is only usable once
            // something enables it again.
            classify.setEnabled(false);
        }

    }

    //=====================================================================================================================

    /**
     * Action to edit a classification.
     */

    private class EditAction implements Command
    {
        /** Dialog window if classification factory is open. */
        private final AtomicReference<DialogIF> dialogProxy = new AtomicReference<DialogIF>(null);

        //-----------------------------------------------------------------------------------------------------------------

        /**
         * Creates the edit action.
         */

        public EditAction()
        {
        }

        //-----------------------------------------------------------------------------------------------------------------

        /**
         * {@inheritDoc}
         */

        @Override
        @ToInvokeLater
        public void execute()
        {
            // Must run on the dispatch thread because it reads the selection and opens a dialog.
            ComponentFactoryProxy.checkThread();
            Classifier classification = list.get().getSelectedValue(Classifier.class);

            if (classification != null)
            {
                // Only the first selected index is used; with several classifications selected,
                // the first one is edited.
                int index = list.get().getSelectedIndices()[0];

                // Only single classifications can be edited; any other selection, such as a cross
                // classification, does nothing.
                if (SingleClassification.class.isInstance(classification))
                {
                    SingleClassification clf = SingleClassification.class.cast(classification);

                    // Other existing names
                    List<MutableName> existingNames = new ArrayList<MutableName>();

                    // The names include the edited classification itself; the factory constructor
                    // removes it again before checking name clashes.
                    for (Classifier clfElem : list.get().getListModel().asList())
                    {
                        existingNames.add(clfElem.name());
                    }

                    // The classification factory
                    ClassificationFactory editor = new ClassificationFactory(existingNames, clf,
                        new ClassificationAcceptance(index), new GateOpener(), new Closer());
                    DialogModel dialogModel = new DialogModel(null, "Edit Classification", editor.gui());
                    DialogIF dialog = gui().create(dialogModel);
                    dialog.setVisible(true);
                    dialog.setResizable(true);
                    dialog.setPreferredSize(AspectedDimension.dim45(1000).horizontal());
                    // Stored after the dialog is shown, so a Closer that runs before this point
                    // would read null.
                    dialogProxy.set(dialog);
                    commands.execute(classifierDialogOpen, editor);
                }

            }
        }

        //- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

        /**
         * Closer of an open dialog.
         */

        private class Closer implements Command
        {

            @Override
            @ToInvokeLater
            public void execute()
            {
                // Only hides the dialog last opened by this action; any earlier edit dialog is
                // left as it is.
                dialogProxy.get().setVisible(false);
            }

            //- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

        }
    }

    //=====================================================================================================================

    /**
     * When data set is selected, {@link Classifications} is updated.
     */

    private class SampleListener implements Serializable, RoleListener<DatasetIF>
    {
        /** Serialization id. */
        public static final long serialVersionUID = 190308L;

        //-----------------------------------------------------------------------------------------------------------------

        /**
         * {@inheritDoc}
         * 
         * Clears {@link #classifiers}, the registered commands and the registered expectations.
         */

        @Override
        public void newActor(RoleIF<DatasetIF> role)
        {
            // A new sample makes the classifications, commands and expectations of the old data
            // invalid, so all three are cleared.
            classifiers.clear();
            commands.clear();
            expectations.clear();
        }

        //-----------------------------------------------------------------------------------------------------------------

    }

    //=====================================================================================================================

    /*
     * Creates {@link #list} from {@link #listModel}. The creation is performed with {@link SmallGuiTask}.
     */

    private void initList()
    {
        // The GUI work runs through a SmallGuiTask, and the list reference is set inside it for
        // later calls to list().
        new SmallGuiTask()
        {
            @Override
            public void run()
            {
                list.set(ComponentFactoryProxy.getFactory().create(listModel.get()));
                list.get().setBackground(Color.white);
                // Shows the new list inside the scroll panel, which must already be set by the GUI
                // builder.
                panel.get().setViewportView(list.get());
            }
        };
    }

    //=====================================================================================================================
    // BASIC
    //=====================================================================================================================

    /**
     * Returns the GUI of classifications. To be called only by the dedicated dispatcher thread.
     */

    @Override
    public synchronized GridBag gui()
    {
        if (grid == null)
        {
            // The grid is built once, on first call; synchronized keeps two threads from building
            // it twice.
            grid = new GridFactory(new GuiBuilder()).create();
        }
        return grid;
    }

    //---------------------------------------------------------------------------------------------------------------------

    /**
     * Clears the classifications and refreshes the list.
     */

    public void clear()
    {
        classifiers.clear();
        // Throws if called before the GUI has built the list, because list is still empty then.
        list.get().revalidate();
        list.get().repaint();
    }

    //---------------------------------------------------------------------------------------------------------------------

    /**
     * Returns gate for control variable transformations.
     */

    public Gate gate()
    {
        return gate;
    }

    //---------------------------------------------------------------------------------------------------------------------

    /**
     * Returns the action to trigger classification action.
     */

    public Action classificationAction()
    {
        return classificationAction.get();
    }

    //---------------------------------------------------------------------------------------------------------------------

    /**
     * Returns the action to trigger simple classification action.
     */

    public Action simpleClassificationAction()
    {
        return simpleClassificationAction.get();
    }

    //=====================================================================================================================
    // INNER CLASSES
    //=====================================================================================================================

    /**
     * Reacts to the push of {@link #classificationAction}.
     */

    private class TriggerListener implements Command
    {
        /**
         * Calls {@link CreatorOfSingleClassification} or {@link CreatorOfCrossClassification}. If a valid variable is
         * selected, a single classification conforming with the data source is created in {@link Background};
         * otherwise the selected classifications are crossed. Messages are logged if classification of indicators is
         * opted.
         */

        @Override
        @ToInvokeLater
        public void execute()
        {
            // The gate is closed before the work starts; GateOpener or an acceptance opens it
            // again.
            gate.close();
            BaseVec variable = variableSource.getSelectedValue(BaseVec.class);

            if (accept(variable))
            {
                // An acceptable variable is classified by itself; the classifications selected in
                // the list are ignored.
                Background.invokeLater(new CreatorOfSingleClassification(variable, false));
            }
            else
            {
                // With no acceptable variable, the classifications selected in the list are
                // crossed.
                List<Classifier> classes = new ArrayList<Classifier>();
                // The selection is read on the GUI thread, and the constructor below uses the
                // filled list once this task returns.
                new SmallGuiTask()
                {
                    @Override
                    public void run()
                    {
                        classes.addAll(list.get().getSelectedValues(Classifier.class));
                    }
                };

                // The creator submits itself to Background.
                new CreatorOfCrossClassification(classes);
            }
        }
    }

    //---------------------------------------------------------------------------------------------------------------------

    private boolean accept(BaseVec variable)
    {
        // Null, indicator groups and indicators are refused; only the last two write a log
        // message.
        boolean accept = false;

        if (variable == null)
        {
            accept = false;
        }
        else if (CompositeVariable.class.isInstance(variable))
        {
            ErrorLogger.get().info("Indicator groups cannot be classified");
        }
        else if (ClassIndicator.class.isInstance(variable))
        {
            ErrorLogger.get().info("Indicators cannot be classified");
        }
        else
        {
            accept = true;
        }

        return accept;
    }

    //=====================================================================================================================

    /**
     * Makes a simple class = value classification.
     */

    private class SimpleClassification implements Command
    {
        /**
         * Creates a class = value classification of the selected variable in {@link Background} if the variable can be
         * classified.
         */

        @Override
        @ToInvokeLater
        public void execute()
        {
            // Closes the gate even when the variable is refused, and nothing here opens it again
            // in that case.
            gate.close();
            BaseVec variable = variableSource.getSelectedValue(BaseVec.class);

            if (accept(variable))
            {
                Background.invokeLater(new CreatorOfSingleClassification(variable, true));
            }
        }
    }

    //=====================================================================================================================

    /**
     * Classification acceptance command that is given to a new single classification dialog. When the
     * {@link SingleClassification} is ready it is processed by this command.
     */

    private class ClassificationAcceptance implements ParameterizedCommand<SingleClassification>,
        Serializable
    {
        /** Old position of the edited classification or 0 if a new classification is created. */
        private final int old;

        /** Do we replace an existing classification? */
        private final AtomicBoolean replace;

        /** Ensures compatibility of serialized objects. */
        public static final long serialVersionUID = 190308L;

        /**
         * Creates a classification acceptance command for a creator dialog. The {@link SingleClassification} is added
         * to {@link Classifications#classifiers}.
         */

        public ClassificationAcceptance()
        {
            this.old = 0;
            this.replace = new AtomicBoolean(false);
        }

        //-----------------------------------------------------------------------------------------------------------------

        /**
         * Creates a classification acceptance command for an editor dialog. The {@link SingleClassification} replaces
         * the classification that was edited.
         * 
         * @param old Old position of the edited classification.
         */

        public ClassificationAcceptance(int old)
        {
            this.old = old;
            this.replace = new AtomicBoolean(true);
        }

        //-----------------------------------------------------------------------------------------------------------------

        /**
         * Processes a new single classification. The classification is added to {@link Classifications#classifiers}. The
         * execution is performed in the dispatch thread.
         * 
         * @param created The new single classification.
         */

        @Override
        @ToInvokeLater
        public void execute(SingleClassification created)
        {
            ComponentFactoryProxy.checkThread();
            variableSource.clearSelection();
            list.get().clearSelection();

            if (replace.get())
            {
                classifiers.set(old, created);
            }
            else
            {
                // Duplicates are skipped, so accepting a classification equal to one already in
                // the list does not add it again.
                if (!classifiers.contains(created))
                {
                    classifiers.add(created);
                }
                list.get().validate();
                list.get().repaint();
            }

            // The expectations are told about the acceptance before the gate is opened.
            expectations.execute(classifierAccepted, Classifications.this);
            // Opening the gate here lets threads waiting on creation continue.
            gate.open();
        }

        //-----------------------------------------------------------------------------------------------------------------

    }

    //=====================================================================================================================

    /**
     * Opens {@link Classifications#gate}.
     */

    private class GateOpener implements Command
    {
        @Override
        public void execute()
        {
            gate.open();
        }

        //-----------------------------------------------------------------------------------------------------------------

    }

    //=====================================================================================================================

    /**
     * Creates a single classification.
     */

    private class CreatorOfSingleClassification implements Serializable, Runnable
    {
        /** Reference to the source where classified variable came from. */
        private final AtomicReference<DatasetIF> data;

        /** Variable to classify. */
        private final BaseVec variable;

        /** Reference to the new dialog. Used to close it. */
        private final AtomicReference<DialogIF> dialog;

        /** Should we create a basic classification? */
        private final AtomicBoolean simple;

        /** Ensures compatibility of serialized objects. */
        public static final long serialVersionUID = 190308L;

        /**
         * Prepares classification of a variable. The variable is looked up by name in the population if the population
         * has real data and contains the variable, otherwise in the sample.
         */

        public CreatorOfSingleClassification(BaseVec variable, boolean simple)
        {
            PreCondition.notNull("arg", variable);
            this.simple = new AtomicBoolean(simple);

            this.dialog = new AtomicReference<DialogIF>();
            String varName = variable.name().toShortString();
            DatasetIF population = CurrentData.population().actor();

            // The population is used only when it holds real data and has the variable; otherwise
            // the variable is looked up in the sample by the same short name.
            if (population.hasRealData() && population.contains(varName))
            {
                this.data = new AtomicReference<DatasetIF>(population);
                this.variable = population.variable(varName);
                // Lookup is by name, so the variable kept here may be a different object from the
                // one passed in.
                PostCondition.notNull("arg", this.variable);
            }
            else
            {
                this.data = new AtomicReference<DatasetIF>(CurrentData.sample().actor());
                this.variable = data.get().variable(varName);
                PostCondition.notNull("arg", this.variable);
            }

        }

        //-----------------------------------------------------------------------------------------------------------------

        /**
         * Performs the task: Creates a simple {@link SingleClassification} directly or shows a dialog for its
         * construction.
         */

        @Override
        public void run()
        {
            List<MutableName> existingNames = new ArrayList<MutableName>();

            // Existing names (not this name)
            new SmallGuiTask()
            {

                @Override
                public void run()
                {
                    for (Classifier clf : list.get().getListModel().asList())
                    {
                        existingNames.add(clf.name());
                    }

                }
            };

            if (simple.get())
            {
                // A simple classification skips the dialog and is accepted at once as a new entry.
                SingleClassification created = SingleClassification.create(data.get(), variable);
                new ClassificationAcceptance().execute(created);
            }
            else
            {
                ClassificationFactory creator = new ClassificationFactory(existingNames, data.get(),
                    variable, new ClassificationAcceptance(), new GateOpener(), new Closer());
                DialogModel dialogModel = new DialogModel(null, "Create Classification", creator.gui());

                // grid is guarded by this class's monitor; it is null until gui() has built it.
                synchronized (Classifications.this)
                {
                    dialog.set(grid.create(dialogModel));
                }
                
                // Shows the dialog from this Runnable's thread, which is whatever thread
                // Background.invokeLater runs it on.
                dialog.get().setVisible(true);
                commands.execute(classifierDialogOpen, creator);
            }
        }

        //- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

        /**
         * Closer of an open dialog.
         */

        private class Closer implements Command
        {

            @Override
            @ToInvokeLater
            public void execute()
            {
                // Only hides the dialog this creator opened; it throws if run before the dialog is
                // set.
                dialog.get().setVisible(false);
            }

            //- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

        }
    }

    //=====================================================================================================================

    /*
     * Creates a cross classification in {@link Background}.
     */

    private class CreatorOfCrossClassification implements Serializable, Runnable, Callable<Boolean>
    {
        /** Classifications to be crossed. */
        @Immutable
        private final List<Classifier> singleClassifications;

        /** Newly created classifications. */
        private final CopyOnWriteArrayList<Classifier> added;

        /** Serialization identifier. */
        public static final long serialVersionUID = 190308L;

        //-----------------------------------------------------------------------------------------------------------------

        /**
         * Creates and submits the creator to {@link Background}.
         * 
         * @param classifications1 the classifications to be crossed.
         */

        public CreatorOfCrossClassification(List<Classifier> classifications1)
        {
            // Every classification is split into its marginals, one per variable, so crossing
            // works on single-variable classifications.
            List<Classifier> list = new ArrayList<Classifier>();

            for (Classifier clf : classifications1)
            {
                for (VectorIF var : clf.variables())
                {
                    list.add(clf.marginal(var));
                }
            }

            // More than 10 marginals are refused; with n marginals, 2^n - n - 1 crossings would be
            // built, for example 1013 when n is 10.
            if (list.size() > MAX_CL)
            {
                ErrorLogger.log("Too many classifications (" + list.size() + ")");
                // Throwing here stops the creation without opening the gate, which the trigger
                // closed before.
                throw new DontContinueException();
            }
            else
            {
                this.singleClassifications = Collections.unmodifiableList(list);
                this.added = new CopyOnWriteArrayList<Classifier>();
                // The creator submits itself once its fields are set, so building it is enough to
                // start the crossing.
                Background.submit((Callable<Boolean>) this);
            }
        }

        //-----------------------------------------------------------------------------------------------------------------

        /**
         * Creates cross classifications of all combinations of at least two of {@link #singleClassifications} and
         * schedules {@link #run()} to update {@link Classifications#classifiers}. Returns true if any was created.
         */

        @Override
        public Boolean call() throws Exception
        {
            boolean created = false;

            for (List<Classifier> combination : new Combinations<Classifier, List<Classifier>>(singleClassifications,
                ClassifierList.class))
            {
                // Empty and single-element combinations are skipped; a single classification is
                // not a cross classification.
                if (combination.size() > 1)
                {
                    added.add(new CrossClassification(combination));
                    created = true;
                }
            }

            // The classifier list is updated by run(), which is queued here, not in this
            // background call.
            Background.invokeLater(this);
            return created;
        }

        //-----------------------------------------------------------------------------------------------------------------

        /**
         * Adds the created cross classifications to {@link Classifications#classifiers} and opens the gate.
         */

        @Override
        public void run()
        {
            ComponentFactoryProxy.checkThread();
            variableSource.clearSelection();
            list.get().clearSelection();

            // The added list is copy-on-write, so it can be read here while call is still writing
            // to it.
            for (Classifier clf : added)
            {
                if (!classifiers.contains(clf))
                {
                    classifiers.add(clf);
                }
            }

            // The gate opens even when no crossing was created.
            gate.open();
        }

        //-----------------------------------------------------------------------------------------------------------------

    }

    //=====================================================================================================================

    /** List type of the combinations to be crossed. */
    public static class ClassifierList extends ArrayList<Classifier>
    {
    }

    //=====================================================================================================================

    /**
     * Returns {@link #classifiers}.
     */

    public List<Classifier> getClassifiers()
    {
        return classifiers;
    }

    //=====================================================================================================================

    /**
     * {@inheritDoc}
     */

    @Override
    public void add(TargetedCommand command)
    {
        commands.add(command);
    }

    //---------------------------------------------------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */

    @Override
    public void add(Expectation expectation)
    {
        expectations.add(expectation);
    }

    //=====================================================================================================================

    /**
     * Enables or disables the GUI.
     */

    public void setEnabled(boolean enable)
    {
        gui().setEnabled(enable);

    }

    //=====================================================================================================================

    /**
     * {@inheritDoc}
     */

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Only changes from the variable source switch the actions; other sources are ignored.
        if (evt.getSource().equals(variableSource))
        {
            // Both classify actions are usable only while the variable source includes sample
            // data. Their buttons follow them, so they are set on the event thread.
            boolean enable = variableSource.includesSample();
            new SmallGuiTask()
            {
                @Override
                public void run()
                {
                    classificationAction.get().setEnabled(enable);
                    simpleClassificationAction.get().setEnabled(enable);
                }
            };
        }

    }

    //=====================================================================================================================

}
