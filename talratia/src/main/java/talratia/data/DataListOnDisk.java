package talratia.data;

import components.buttons.ButtonAction;
import components.lists.Delete;

import talratia.data.role.CurrentData;
import talratia.directory.Data;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;
import talratia.sas.Suffix;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

import util.command.Command;
import util.command.GuiTask;
import util.concurrent.Background;
import util.concurrent.GuardedBy;
import util.concurrent.ThreadConfined;
import util.gui.ButtonIF;
import util.gui.ComponentFactoryProxy;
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
import util.lists.Finder;
import util.name.NameComparator;

/**
 * A GUI that shows the data files on a disk. It also defines the currently
 * selected population and sample data sets.
 */
public class DataListOnDisk implements Gui, Iterable<DatasetIF>, Serializable {
    /**
     * The page where output is to be shown.
     */

    private final DataPage page;
    /**
     * The list of data sets, Note that the list is aliased, but the component
     * is not synchronized. If it ever becomes necessary to protect it, the
     * lock order must be setLock(it may lock the model) then lock this.
     */
    @GuardedBy("this")
    private final AliasedList<DatasetIF> dataSets;
    /**
     * The model of the list.
     */
    @ThreadConfined("EDT")
    private ListModelIF<DatasetIF> model;
    /**
     * The list component.
     */
    @ThreadConfined("EDT")
    private ListIF<DatasetIF> list;
    /**
     * Number of buttons.
     */
    private static final int BUTTON_COUNT = 8;
    /**
     * Number of rows.
     */
    private static final int ROW_COUNT = 2 * BUTTON_COUNT;
    /**
     * The gui.
     */
    @GuardedBy("this")
    private GridBag grid;
    public static final long serialVersionUID = 190308L;

    /**
     * Creates a new instance and reads the stored data sets.
     *
     * @param page the graphics page where output is shown.
     */
    public DataListOnDisk(DataPage page) {
        this.page = page;
        dataSets = new AliasedList<DatasetIF>();
        // Stored data sets are read before the grid exists; the shared current data is created
        // from this list only if it does not exist yet.
        readDataDirectory();
        if (!CurrentData.isCreated()) {
            CurrentData.create(dataSets);
        }

    }

    @Override
    public synchronized GridBag gui() {
        if (grid == null) {
            grid = new GridFactory(new GuiBuilder()).create();
        }
        return grid;
    }

    private class GuiBuilder implements GridBuilder {

        @Override
        public void build(GridBag grid) {
            // The model is built on the aliased dataSets list, so changes to that list are what
            // the list component shows.
            model = new ListModelImpl<DatasetIF>(dataSets);
            list = grid.create(model);
            grid.addListHeader("Imported Data Sets",
                    new Rendering(0, 0).setSize(2, 1).southwest());
            ScrollPaneIF scroller =
                    grid.create(ScrollPaneIF.class, "scroller");
            grid.add(scroller, new Rendering(0, 1).setSize(2, ROW_COUNT).northeast().fillBoth());

            ButtonIF summary = grid.create(ButtonIF.class,
                    new ButtonAction("Description",
                    "Description of selected data sets",
                    new GuiTask(new SummaryAction())));
            grid.add(summary, "summary", new Rendering(2, 2));
            ButtonIF observations = grid.create(ButtonIF.class,
                    new ButtonAction("Display Data",
                    "Display observations of a data set",
                    new GuiTask(new ObservationAction())));
            grid.add(observations, "observations", new Rendering(2, 3));
            grid.addLabel(" ", new Rendering(2, 5).fillBoth().west());
            list.setBackground(Color.white);
            // The visible rows match ROW_COUNT, the height of the scroller cell, which is twice
            // the button count.
            list.setVisibleRowCount(ROW_COUNT);
            scroller.setViewportView(list);
            summary.setMnemonic(KeyEvent.VK_B);
            observations.setMnemonic(KeyEvent.VK_D);
            DeleteData delete = new DeleteData(list);
            grid.add(delete.trigger().gui(), 2, 4);
        }
    }

    /**
     * Deletes the given data from the disk.
     */
    private class DeleteData extends Delete<DatasetIF> {

        /**
         * This cache of data to delete is filled while the deletion takes
         * place.
         */
        @GuardedBy("this")
        private final List<DatasetIF> toDelete;

        /**
         * A new instance.
         *
         * @param list the component that supports deletion.
         */
        public DeleteData(ListIF<DatasetIF> list) {
            super(list, DatasetIF.class, "Talratia - Delete Data sets and Files");
            toDelete = new ArrayList<DatasetIF>();
        }

        /**
         * Allows or prevents deletion. The only thing that is not permitted
         * is to delete the data set that is a current (sub) population.
         *
         * @param ix index of the entry to be deleted.
         * @param data the data set that can be deleted.
         * @return true if the data set is not in use as population or
         * sample. The files are deleted only when the deletion completes.
         */
        @Override
        public synchronized boolean permitDelete(int ix, DatasetIF data) {
            // The data set in use as population or sample is refused; any other set is only
            // recorded and deleted in completeDeletion.
            boolean inUse =
                    CurrentData.population().actor().equals(data) ||
                    CurrentData.sample().actor().equals(data);
            if (!inUse) {
                toDelete.add(data);
            }
            return !inUse;
        }

        @Override
        public synchronized void completeDeletion() {
            // Files are deleted before the set is removed from the list; the cache is then
            // cleared, so the next deletion starts empty.
            for (DatasetIF data : toDelete) {
                data.delete();
                dataSets.remove(data);
            }
            toDelete.clear();
        }
    }

    /**
     * Clears all the data.
     */
    public void clear() {
        dataSets.clear();
    }

    /**
     * Returns the data set with the given name in this list, or null if no
     * such data set exists.
     *
     * @param name the name to search for.
     * @return the data, or null if no data set found with the given name.
     */
    public synchronized DatasetIF get(String name) {
        return new Finder<DatasetIF>(dataSets).findNamed(name);
    }

    /**
     * Returns the list of data sets.
     *
     * @return the data sets.
     */
    public synchronized AliasedList<DatasetIF> dataSets() {
        return dataSets;
    }

    /**
     * Returns the selected dataset or null if none is selected.
     *
     * @return the selected dataset or null.
     */
    public DatasetIF selected() {
        // Reads the list component, so it returns valid results only after gui() has built it.
        return list.getSelectedValue(DatasetIF.class);
    }

    /**
     * This class creates a description of the current data sets in the
     * output window.
     */
    private class SummaryAction implements Command {

        @Override
        public void execute() {
            new SummaryCreator(selected()).execute();
        }
    }

    /**
     * The task that creates the data description.
     */
    private class SummaryCreator extends SwingWorker<Description, Object> {

        /**
         * The data that is to be described.
         */
        private final DatasetIF selected;

        /**
         * Creates a new instance.
         *
         * @param selected the data to be described.
         */
        public SummaryCreator(DatasetIF selected) {
            this.selected = selected;
        }

        @Override
        public Description doInBackground() {
            return new Description(selected);
        }

        @Override
        protected void done() {
            try {
                // get() returns the Description made in the background; this runs on the GUI
                // thread, where output may be shown.
                page.setOutput(get().gui().container());
            } catch (InterruptedException ex) {
                ErrorLogger.get().log(Level.SEVERE, null, ex);
            } catch (ExecutionException ex) {
                ErrorLogger.get().log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * This class displays the observations of the selected data set in the
     * output window.
     */
    private class ObservationAction implements Command {

        @Override
        public void execute() {
            new ObservationCreator(selected()).execute();
        }
    }

    /**
     * The task that displays the observations.
     */
    private class ObservationCreator extends SwingWorker<Observations, Object> {

        /**
         * The data that is to be described.
         */
        private final DatasetIF selected;

        /**
         * Creates a new instance.
         *
         * @param selected the data to be described.
         */
        public ObservationCreator(DatasetIF selected) {
            this.selected = selected;
        }

        @Override
        public Observations doInBackground() {
            return new Observations(selected);
        }

        @Override
        protected void done() {
            try {
                GridBag output = get().gui();
                // Output is shown only when the observations built a grid with a container.
                if (output != null && output.container() != null) {
                    page.setOutput(output.container());
                }
            } catch (InterruptedException ex) {
                Logger.getLogger("global").
                        log(Level.SEVERE, null, ex);
            } catch (ExecutionException ex) {
                Logger.getLogger("global").
                        log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Adds all the stored data sets.
     */
    private void readDataDirectory() {

        try {
            File dir = Data.get().dir();
            // Empty folders are removed first so they are not read as data sets.
            removeEmptyFolders(dir);
            File[] dataFiles = dir.listFiles(Suffix.talratiaData());
            // listFiles returns null if the directory cannot be read; the resulting
            // NullPointerException is a RuntimeException and is rethrown.
            for (File file : dataFiles) {
                if (file.isDirectory()) {
                    try {
                        System.out.println("reading file " + file);
                        DatasetIF set = new FileDataset(file);
                        synchronized (this) {
                            dataSets.add(set);
                        }
                    } catch (Exception ex) {
                        ErrorLogger.log("Data could not be read:"
                                + file.getName(), ex);
                        file.deleteOnExit();
                    }

                }
            }

        } catch (RuntimeException exr) {
            throw exr;
        } catch (Exception ex) {
            ErrorLogger.log("Data directory not found", ex);
            throw new DontContinueException();
        }
    }

    /**
     * Removes all empty folders. An empty data folder is one that serves
     * no purpose in the application, and so it is wise to remove it.
     * 
     * @param parent the folder in which to remove the sub-folders.
     */
    private void removeEmptyFolders(File parent) {
        FileFilter filter = new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        };
        File[] folders = parent.listFiles(filter);
        for (final File folder : folders) {
            // Folders that cannot be deleted now are deleted when the JVM exits, provided they are
            // still empty then.
            if (folder.list().length == 0) {
                if (!folder.delete()) {
                    folder.deleteOnExit();
                }
            }
        }
    }

    /**
     * Adds another data set to the list. This method can be invoked from
     * any thread. It enqueues the processing on the GUI EDT thread.
     *
     * @param data the data set.
     */
    public void add(DatasetIF data) {
        // A null data set is not added, but the Adder still runs and re-sorts the list.
        if (data != null) {
            synchronized (this) {
                dataSets.add(data);
            }
        }
        // Blocks until the list is re-sorted and the new data set is selected and scrolled into
        // view on the GUI thread.
        Background.invokeAndWait(new Adder(data));
    }

    /**
     * Invoked on the GUI EDT to resort the data sets and to select and show
     * the added data set.
     */
    private class Adder implements Runnable {

        private final DatasetIF data;

        public Adder(DatasetIF data) {
            this.data = data;
        }

        @Override
        public void run() {
            // Fails if not called on the GUI thread, because the model and list are confined to
            // it.
            ComponentFactoryProxy.checkThread();
            model.sort(new NameComparator());
            list.setSelectedValue(data, true);
            list.ensureIndexIsVisible(model.indexOf(data));

        }
    }

    /**
     * Tests the list for containment of dataset with the given name.
     *
     * @param dataName the name of the dataset to search for.
     * @return true if and only if this list contains the named data.
     */
    public synchronized boolean contains(String dataName) {
        return new Finder<DatasetIF>(dataSets).containsNamed(dataName);
    }

    /**
     * Tests the list for containment of dataset.
     *
     * @param data the dataset.
     * @return true if and only if this list contains the given data.
     */
    public synchronized boolean contains(DatasetIF data) {
        return dataSets.contains(data);
    }

    /**
     * Returns the list.
     *
     * @return the list.
     */
    public ListIF<DatasetIF> list() {
        return list;
    }

    @Override
    public synchronized Iterator<DatasetIF> iterator() {
        // The iterator is obtained under the lock, but iterating later is not protected by it.
        return dataSets.iterator();
    }
}
