/*
 * Saves a fixed set of data and screen models to a session file and restores them, from a panel
 * with Save and Restore buttons. setModels collects the models from SessionStateful sources once.
 * save turns each model into a plain value (a selected item's text, a list, a list of names or a
 * boolean) and writes the list. restore reads that list back and pairs each value with a model by
 * position. A Restore click runs two passes: the first restores everything but the regression x
 * variables, and a background task reruns restore two seconds later to set them.
 */
package talratia.session;

import components.buttons.ButtonAction;
import components.buttons.EditableBoolean;

import talratia.Main;
import talratia.classification.Classifier;
import talratia.data.DataPage;
import talratia.data.role.CurrentData;
import talratia.design.StratumVariable;
import talratia.directory.Output;
import talratia.exception.ErrorLogger;
import talratia.regression.AuxiliaryVariable;
import talratia.regression.InteractiveLinearRegression;
import talratia.regression.RegressionPage;
import talratia.regression.table.RegressionInteractionTable;
import talratia.transformations.TransformationPage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ComboBoxModel;

import util.command.Command;
import util.command.Task;
import util.concurrent.Background;
import util.concurrent.GuardedBy;
import util.concurrent.ToInvokeLater;
import util.gui.ButtonIF;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.ListModelIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.serialize.ObjectFile;

public class Session implements Gui {

    /**
     * Models in the order setModels added them. This order is the contract with the saved file,
     * whose states are matched to models by index. The list is filled on the first save or restore
     * and is never cleared afterwards.
     */
    @GuardedBy("this") private final List<Object> models = new ArrayList<>();
    /**
     * Built on the first gui call and reused after that; transient, so it is left out of any
     * serialized form.
     */
    private transient GridBag grid;
    /**
     * The session file from Output; stays null if creating it threw in the constructor.
     */
    private File file;
    /**
     * True from the first pass of a restore until its second pass has run, so the x variables are
     * restored in the second pass of every restore.
     */
    private final AtomicBoolean secondPhase = new AtomicBoolean(false);

    public Session() {
        try {
            // On IOException the error is logged at SEVERE and the object is still created, with
            // no file.
            file = new Output().file("session.sav.txt");
        } catch (IOException ex) {
            Logger.getLogger(Session.class.getName()).log(Level.SEVERE, null, ex);
        }
    }


    /** Any classes that are to be saved from another page are added to this list*/
    public void setModels() {
        // The order of these calls fixes each state's position in the saved list, so inserting or
        // reordering a model here makes files saved before the change restore values into the
        // wrong models.
        addSessionModel(CurrentData.population());
        addSessionModel(CurrentData.population().cellSize());
        addSessionModel(CurrentData.sample());
        addSessionModel(CurrentData.sample().weight());
        addSessionModel(StratumVariable.get());

        // These models are fetched from pages of Main.book() at the time of the first save or
        // restore, not when the Session is constructed.
        addSessionModel(Main.book().page(DataPage.class).designChoice());
        TransformationPage transformations
                = Main.book().page(TransformationPage.class);
        addSessionModel(transformations.classifications());
        addSessionModel(Main.book().page(RegressionPage.class)
                .modelShown().y());
        addSessionModel(Main.book().page(RegressionPage.class)
                .modelShown().weightUse());
        addSessionModel(Main.book().page(RegressionPage.class)
                .modelShown());
                              
    }

    /**
     * Stores the object returned by sessionModel, not the stateful source itself, so value and
     * restore choose their branch by the model's runtime type.
     */
    private synchronized void addSessionModel(SessionStateful instance) {
        Object model = instance.sessionModel();
        System.out.println("adding model " + model + " in "
                + model.getClass());
        models.add(model);
    }


    /**
     * Turns one model into the value stored for it, by runtime type. The branches are tried in
     * order, so a model that is both a ListModelIF and a List takes the ListModelIF branch.
     * restore checks types in the same order, so each value goes back the way it came out.
     */
    private Object value(Object model) {

        // the actual class of model must be updated to list built when
        // creating page Session
        if (model instanceof ComboBoxModel) {
            ComboBoxModel cb_model = (ComboBoxModel) model;
            System.out.println("selected in " + cb_model + ":"
                    + cb_model.getSelectedItem());
            // Saves the item's toString, not the item, because restore looks the selection up by
            // text among the combo's current items. With nothing selected it saves null, and
            // restore then leaves that combo unchanged.
            return cb_model.getSelectedItem() == null
                    ? null : cb_model.getSelectedItem().toString();

        } else if (model instanceof ListModelIF) {
            ListModelIF list_model = (ListModelIF) model;
            System.out.println("contents of  " + list_model + ":"
                    + list_model.asList());
            return list_model.asList();

        } else if (model instanceof List) {
            List list_model = (List) model;
            System.out.println("contents of  " + list_model + ":"
                    + list_model);
            // Saves a copy, so later edits to the live list do not alter the state list that is
            // about to be written.
            return new ArrayList(list_model);

        } else if (model instanceof RegressionInteractionTable) {
            System.out.println("Saving regression model");
            RegressionInteractionTable table_model
                    = (RegressionInteractionTable) model;
            // Only the included x variables are saved. restore reads them back as a list of names
            // and compares them with nameString.
            return table_model.listOfIncluded();

        } else if (model instanceof EditableBoolean) {
            System.out.println("saving boolean");
            return ((EditableBoolean) model).value();
        }

        // Any other model type gets a placeholder string. No restore branch matches such a model,
        // so this state is written but never applied.
        return "";   // Class Session must know other similar patterns here
    }

    public synchronized void save() throws IOException {
        // The first save or restore fills models; later calls reuse the same list.
        if(models.isEmpty()) setModels();
        List<Object> stateList = new ArrayList<>();
        for (Object model : models) {
            Object value = value(model);
            stateList.add(value)  ;
            System.out.println("added state value " + value);
        }
        writeStates(stateList);
    }

    /**
     * Applies the saved states to the live models in place. It runs twice per Restore click, and
     * secondPhase decides whether the regression x variables are applied.
     */
    public synchronized void restore()
            throws FileNotFoundException, IOException, ClassNotFoundException,
                   InterruptedException, ExecutionException {

        if(models.isEmpty()) setModels(); 
        // Creates an already filled list of models if this is a new session;
        // Otherwise, for second phase restoration, 'models' has already been
        // filled in first phase restoration.

        Map<Object, Object> restored_states = new LinkedHashMap<>();

        // The k-th state goes to the k-th model. For example, the sample is the third model added,
        // so it receives states.get(2).
        List<Object> states = readStates();
        int k = 0;
        for(Object model : models) {
            restored_states.put(model, states.get(k));
            k++;
        }

        for (Object model : models) {
            Object value = restored_states.get(model);
            // A null state, such as a combo that had nothing selected at save time, leaves the
            // model untouched.
            if(value == null) continue;
            if (model instanceof ComboBoxModel) {
                ComboBoxModel cb_model = (ComboBoxModel) model;
                String name = value.toString();
                // Selects the first item whose text equals the saved text. With no matching item,
                // the current selection stays as it is.
                for(int e = 0; e < cb_model.getSize(); e++) {
                    Object item = cb_model.getElementAt(e);
                    if(name.equals(item.toString())) {
                        cb_model.setSelectedItem(item);
                        break;
                    }
                }
            } else if (model instanceof ListModelIF) {
                ListModelIF list_model = (ListModelIF) model;
                List values = (List<Object>) value;
                // The list is cleared before it is refilled, so afterwards it holds exactly the
                // saved items in the saved order.
                list_model.clear();
                for(Object item : values) {
                    // Each saved Classifier is passed through forData with the current sample's
                    // actor, and the result is added in its place.
                    if(item instanceof Classifier) item
                            = ((Classifier)item)
                                .forData(CurrentData.sample().actor());
                    list_model.add(item);
                }
            } else if (model instanceof List) {
                System.out.println("try restore list " + value);
                List list_model = (List) model;
                List values = (List<Object>) value;
                list_model.clear();
                for(Object item : values) {
                    System.out.println("item in list " + item
                            + " " + item.getClass());
                    if(item instanceof Classifier) {
                        item = ((Classifier)item)
                                .forData(CurrentData.sample().actor());
                        System.out.println("adding " + item + " to list");
                    }
                    list_model.add(item);
                }
            } else if (model instanceof RegressionInteractionTable) {
                // x variables are restored only in the second phase
                if(!secondPhase.get()) continue;
                System.out.println("Restoring regression model");
                List<String> list = (List)value;
                InteractiveLinearRegression regression_model
                        = Main.book().page(RegressionPage.class).modelShown();
                List<String> potential = new ArrayList<>();
                for(AuxiliaryVariable x : regression_model.potential()) {
                    potential.add(x.nameString());
                }
                // A saved name that no potential variable has is not an error. It is listed in a
                // warning through ErrorLogger, each name followed by CRLF, and then dropped.
                if(!potential.containsAll(list)) {
                    StringBuilder msg =
                            new StringBuilder("Some x variables could not be restored:");
                    List<String> missing = new ArrayList<>(list);
                    missing.removeAll(potential);
                    for(String x : missing) msg.append(x + "\r\n");
                    ErrorLogger.get().log(Level.WARNING, msg.toString());
                }
                // Example: saved [a, b, z] with potential [b, c, a] logs z as missing and calls
                // updateX with [b, a]. The result follows the order of potential, not the saved
                // order.
                List<AuxiliaryVariable> xvars = new ArrayList<>();
                for(AuxiliaryVariable x : regression_model.potential()) {
                    if(list.contains(x.nameString())) xvars.add(x);
                }
                regression_model.updateX(xvars);
            } else if(model instanceof EditableBoolean) {
                System.out.println("restore boolean " + value);
                ((EditableBoolean)model).set((Boolean)value);
            }
        }
    }

    private synchronized void writeStates(List<Object> states)  throws IOException {
        // The states replace the previous file only once fully written, so each save holds
        // exactly one state list and a failed write keeps the previous session.
        ObjectFile.write(file, states);
    }

    /**
     * Reads one object from the session file and casts it to the state list. The method is not
     * synchronized itself, but it is only called from restore, which holds the lock.
     */
    private List<Object> readStates()
            throws IOException, ClassNotFoundException {
        ObjectInputStream in
                = new ObjectInputStream(new FileInputStream(file));
        List<Object> read = (List<Object>)in.readObject();
        System.out.println("items: " + read.size());
        for(Object item : read)
            System.out.println("read item: " + item);
        in.close();
        return read;
    }

    @Override
    public synchronized GridBag gui() {
        // Built on the first call; every later call returns the same GridBag.
        if(grid == null) {
            grid = new GridFactory(new GuiBuilder()).create();
        }
        return grid;
    }

    /**
     * Gives GridFactory a callback into createGui, so the buttons are laid out when the grid is
     * created.
     */
    private class GuiBuilder implements GridBuilder {
        @Override
        public void build(GridBag grid) {
            createGui(grid);
        }
    }

    /**
     * Button command that runs save and logs any IOException at SEVERE instead of passing it on.
     */
    private class SaveAction implements Command {
        @Override
        @ToInvokeLater
        public void execute() {
            try {
                save();
            } catch (IOException ex) {
                Logger.getLogger(Session.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Button command for one restore pass. The same class serves both passes, which are told apart
     * only by secondPhase.
     */
    private class RestoreAction implements Command {
        @Override
        @ToInvokeLater
        public void execute() {
            try {
                try {
                    try {
                        // If restore throws, the lines below are skipped, so the flag is not
                        // touched and no second pass is scheduled. The nested catches log each
                        // checked exception at SEVERE.
                        restore();
                        // The second pass: after sleeping 2000 ms on a background thread, it posts
                        // a new RestoreAction through Background.invokeLater. If the sleep is
                        // interrupted, the error is logged and no second pass is posted.
                        Runnable task = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.currentThread();
                                    Thread.sleep(2000);
                                    System.out.println("has slept");
                                    System.out.println("second restoration phase");
                                    Background.invokeLater(new RestoreAction());
                                } catch (InterruptedException ex) {
                                    Logger.getLogger(Session.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        };
                        // The first pass schedules the second; getAndSet makes the flag true
                        // before the task runs, so the second pass restores the x variables, does
                        // not schedule a third and clears the flag for the next restore.
                        if(!secondPhase.getAndSet(true)) Background.submit(task);
                        else secondPhase.set(false);
                    } catch (ExecutionException ex) {
                        Logger.getLogger(Session.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(Session.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } catch (ClassNotFoundException ex) {
                    Logger.getLogger(Session.class.getName()).log(Level.SEVERE, null, ex);
                }
            } catch (FileNotFoundException ex) {
                Logger.getLogger(Session.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(Session.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Places Save at grid position (1, 1) and Restore at (2, 1). Each button runs its command
     * through Task.create.
     */
    protected void createGui(GridBag grid) {
        ButtonAction save = new ButtonAction("Save", "Save", Task.create(new SaveAction()));
        ButtonIF saveButton = grid.createButton(save);
        grid.add(saveButton, 1, 1);
        ButtonAction restore = new ButtonAction("Restore", "Restore", Task.create(new RestoreAction()));
        ButtonIF restoreButton = grid.createButton(restore);
        grid.add(restoreButton, 2, 1);
    }

}
