/*
 * Keeps one shared store of fitted model results, each wrapped as a ModelProxy keyed by its name,
 * and shows a chosen subset of them in a Swing list with a Description button. Results arrive
 * through put, which stores the proxy, adds it to the list sorted by version and notifies
 * StorageListeners. find and the two show methods pick entries into found, and FillList then
 * copies found into the list model. proxyListModel and proxyList exist only after gui() has built
 * the grid. Loading a new sample dataset empties the whole store, and as an XContainer it offers
 * the union of the stored models' x variables.
 */
package talratia.models;

import components.buttons.ButtonAction;

import talratia.data.DatasetIF;
import talratia.data.role.CurrentData;
import talratia.directory.Output;
import talratia.domain.DomainDefinition;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;
import talratia.mixed.MixedModelProxy;
import talratia.mixed.MixedModelProxyIF;
import talratia.mixed.MixedModelResultsIF;
import talratia.regression.AuxiliaryVariable;
import talratia.regression.RegressionProxy;
import talratia.regression.RegressionResultsIF;
import talratia.roles.RoleIF;
import talratia.roles.RoleListener;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import util.command.Command;
import util.concurrent.Background;
import util.concurrent.GuardedBy;
import util.concurrent.Originator;
import util.concurrent.SmallGuiTask;
import util.concurrent.ThreadConfined;
import util.gui.AspectedDimension;
import util.gui.ButtonIF;
import util.gui.ComponentIF;
import util.gui.DialogIF;
import util.gui.DialogModel;
import util.gui.EditorPaneIF;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.ListIF;
import util.gui.ListModelIF;
import util.gui.ListModelImpl;
import util.gui.ScrollPaneIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.gui.gridbag.Rendering;
import util.html.HtmlCode;
import util.listeners.ListenerContainer;
import util.listeners.ListenerSet;
import util.name.MutableName;
import util.name.NameListener;
import util.patterns.HolderProxy;
import util.patterns.Singleton;
import util.serialize.ObjectFile;

public class ModelStorage implements Gui, Serializable, XContainer {
    /**
     * Holds the Description button once GuiBuilder has made it; ProxyDescription uses it as the
     * dialog's parent. Empty until gui() runs.
     */
    private final AtomicReference<ButtonIF> show;

    private GridBag grid;
    /**
     * Every stored proxy, keyed by nameString; putting a second proxy with the same name replaces
     * the first in the map.
     */
    private final ConcurrentHashMap<String, ModelProxy> proxies =
             new ConcurrentHashMap<>();
    /**
     * Entries chosen by the last find or show, which FillList copies into the list model.
     * Copy-on-write lets that copy iterate while another thread clears or refills the list.
     */
    private final CopyOnWriteArrayList<ModelProxyIF> found = 
           new CopyOnWriteArrayList<>();
    /**
     * Backing model of the visible list; created in GuiBuilder, so null before gui() has run, and
     * confined to the event thread.
     */
    @ThreadConfined("EDT")
    private ListModelIF<ModelProxyIF> proxyListModel;
    @ThreadConfined("EDT")
    private ListIF<ModelProxyIF> proxyList;
    /**
     * Rows shown at once; GuiBuilder also pre-fills the list with this many EmptyProxy placeholder
     * rows.
     */
    private static final int ROW_COUNT = 7;

    private static final Singleton<ModelStorage> singleton =
                          new Singleton<>(ModelStorage.class);
    /**
     * Filter used by find; made with defaults on the first find and replaced by show(domains,
     * type, usesWeights).
     */
    @GuardedBy("this")
    private ProxySearchCriteria criteria;
    /**
     * Forwards xContainerChanged to each registered XContainerListener; find fires it after every
     * refilter.
     */
    private final XContainerListener xListeners =
             new ListenerSet<XContainerListener>(this).
             proxy(XContainerListener.class) ;
    /**
     * Forwards to each registered StorageListener; put fires changed on it after every store.
     */
    private final StorageListener listeners = 
          new ListenerSet<StorageListener>(this).
          proxy(StorageListener.class);
    /**
     * Domains from the last find; getX builds its criteria from them, so getX before any find
     * passes null to ProxySearchCriteria.
     */
    @GuardedBy("this")
    private DomainDefinition domains;

    private static final int DESCRIPTION_W = 300;
    public static final String NO_MODEL = "No models found";
    /**
     * Counts constructor runs; a second construction throws RuntimeException, keeping the
     * singleton the only instance.
     */
    @GuardedBy("ModelStorage.class")
    private static int creations = 0;
    public static final long serialVersionUID = 190308L;

    /**
     * Order of steps: point ObjectFile at the output folder, logging and aborting with
     * DontContinueException when that fails; register a SampleListener; then check the creation
     * count.
     */
    private ModelStorage() {
        try {
            ObjectFile.setDirectory(new Output().dir().getAbsolutePath());
        } catch (IOException ex) {
            ErrorLogger.log("Folder for saved models not found", ex);
            throw new DontContinueException();
        }
        CurrentData.sample().listeners().add(new SampleListener());
        synchronized (ModelStorage.class) {
            if (++creations > 1) {
                throw new RuntimeException("Created already");
            }
        }
        show = new AtomicReference<ButtonIF>();
    }

    /**
     * Returns the singleton, creating it on the first call; later calls return that same instance.
     */
    public static ModelStorage create() {
        ModelStorage value = null;
        if (singleton.isCreated()) {
            value = singleton.get();
        } else {
            value = singleton.create();
        }
        return value;
    }

    @Override
    public String toString() {
        return "ModelStorage: " + proxies.keySet().toString();
    }

    /**
     * Unlike create, never takes the creation branch itself.
     */
    public static ModelStorage get() {
        return singleton.get();
    }

    /**
     * Reads the list's selection inside a SmallGuiTask; the holder carries the value out, since
     * the anonymous class can only write through a final local's object.
     */
    public ModelProxyIF selected() {
        final HolderProxy<ModelProxyIF> proxy = 
              new HolderProxy<>(null);
        new SmallGuiTask(){
            @Override
            public void run() {
                proxy.set(proxyList.getSelectedValue(ModelProxyIF.class));
            }
        };
        return proxy.get();
    }

    public ListenerContainer<StorageListener> listeners() {
        return (ListenerContainer<StorageListener>) listeners;
    }

    /**
     * Looks up the stored proxy named like the selected entry; with no selection the key is the
     * empty string. An empty store is logged and aborts with DontContinueException; a name absent
     * from the map, such as the NoneFound placeholder's, yields null.
     */
    public ModelProxyIF proxy() {
        final String name = selected() == null ? "" : selected().nameString();
        if (proxies.size() == 0) {
            ErrorLogger.log("No models with matching criteria");
            throw new DontContinueException();
        }
        return proxies.get(name);
    }

    /**
     * Builds the grid on the first call and returns the same GridBag afterwards; synchronized so
     * two concurrent first calls cannot build two grids.
     */
    @Override
    public synchronized GridBag gui() {
        if (grid == null) {
            grid = new GridFactory(new GuiBuilder()).create();
        }
        return grid;
    }

    /**
     * Lays out the scrolling model list and the Description button, and creates the list model and
     * list the rest of the class relies on.
     */
    private class GuiBuilder implements GridBuilder {
        @Override
        public void build(GridBag grid) {
            ScrollPaneIF scroller = 
                            grid.create(ScrollPaneIF.class,"scroller");
            // The scroller spans 2 columns and 5 rows from column 0, row 1, and takes no extra
            // space when the grid grows.
            grid.add(scroller, new Rendering(0,1).setSize(2,5).fillBoth().
                                     setWeightX(0.0).setWeightY(0.0));
            proxyListModel = new ListModelImpl<>();
            // Seven placeholder rows keep the list at full height before any model is stored.
            for (int k=0; k<ROW_COUNT; k++) {
                proxyListModel.add(new EmptyProxy());
            }
            proxyList = grid.create(proxyListModel);
            proxyList.setVisibleRowCount(ROW_COUNT);
            proxyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            proxyList.addListSelectionListener(new ListListener());
            scroller.setVerticalScrollBarPolicy(
                                         ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            JViewport viewPort = scroller.getViewport();
            // The list is placed in the viewport only when the created list is an AWT Component.
            if (proxyList instanceof Component) {
                viewPort.setView(Component.class.cast(proxyList));
            }
            // The button runs ProxyDescription; keeping it in show lets that dialog use it as
            // parent.
            show.set( grid.create(
                          ButtonIF.class, new ButtonAction("Description...",
                                "Show description of the model",
                                new ProxyDescription())));
            grid.add((ComponentIF) show.get(), "show", new Rendering(2, 2).setFill("HORIZONTAL").north());
        }
    }

    /**
     * Folder where ObjectFile saves models, as set by the constructor.
     */
    public static File folder() {
        return ObjectFile.dir();
    }

    public void put(String name, MixedModelResultsIF model) {
        put(new MixedModelProxy(name, model));
    }

    public void put(String name, RegressionResultsIF model) {
        put(new RegressionProxy(name, model));
    }

    /**
     * Stores the proxy, then in a GUI task adds it to the list and re-sorts, and finally notifies
     * StorageListeners. The list step is skipped when gui() has not run yet, so the map can hold
     * models the list lacks until the next find or show refills it.
     */
    private void put(final ModelProxy proxy) {
        proxies.put(proxy.nameString(), proxy);
        new SmallGuiTask(){
            @Override
            public void run() {
                if (proxyListModel != null) {
                    proxyListModel.add(proxy);
                    // Ascending by version: versions 3, 1, 2 come out as 1, 2, 3; equal versions
                    // compare as 0.
                    Comparator<ModelProxyIF> comparator =
                            new Comparator<ModelProxyIF>(){
                        @Override
                        public int compare(ModelProxyIF o1, ModelProxyIF o2) {
                            int s1 = o1.version();
                            int s2 = o2.version();
                            if (s1 < s2) {
                                return -1;
                            } else if (s2 < s1) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    };
                    proxyListModel.sort(comparator);
                }
            }
        };
        listeners.changed();
    }

    /**
     * Static, acting on the singleton: marks every stored model obsolete before dropping proxies
     * and found, then empties the list model in a GUI task.
     */
    public static void clear() {
        for(ModelProxy proxy : singleton.get().proxies.values()) {
            proxy.model().became_obsolete();
        }
        singleton.get().proxies.clear();
        singleton.get().found.clear();
        new SmallGuiTask(){
            @Override
            public void run() {
                singleton.get().proxyListModel.clear();
            }
        };
    }

    /**
     * Marks the named model obsolete when both proxy and model exist, then removes the name; an
     * unknown name leaves the map unchanged. Only the map changes here; found and the list keep
     * the entry until the next refill.
     */
    public void remove(String name) {
        if (proxies.get(name) != null && proxies.get(name).model() != null) {
            proxies.get(name).model().became_obsolete();
        }
        proxies.remove(name);
    }

    /**
     * Remembers domains and, on first use only, sets default criteria: regression results with
     * weight use off. Later calls keep the existing criteria, so the domains argument reaches the
     * criteria only the first time. Then rebuilds found, queues FillList and notifies
     * XContainerListeners.
     */
    public void find(DomainDefinition domains) {
        synchronized (this) {
            this.domains = domains;
            if (criteria == null) {
                criteria = new ProxySearchCriteria(domains);
                criteria.applyType(RegressionResultsIF.class);
                criteria.applyWeightUse(false);
            }
            // The lock keeps criteria, domains and the found rebuild consistent; FillList and the
            // listener call run outside it.
            found.clear();
            for (ModelProxyIF proxy : proxies.values()) {
                if (proxy.matches(criteria)) {
                    found.add(proxy);
                }
            }
        }
        Background.invokeLater(new FillList());
        xListeners.xContainerChanged();
    }

    /**
     * Replaces the criteria: MixedModelProxyIF selects mixed-model results and any other type
     * selects regression results. find then keeps these criteria since they are no longer null;
     * FillList ends up queued twice, once inside find and once here.
     */
    public void show(DomainDefinition domains, 
                     Class<? extends ModelProxyIF> type,
                     boolean usesWeights) {
        synchronized (this) {
            criteria = new ProxySearchCriteria(domains);
            criteria.applyType(
                    type == MixedModelProxyIF.class ?
                                  MixedModelResultsIF.class :
                                  RegressionResultsIF.class);
            criteria.applyWeightUse(usesWeights);
        }
        find(domains);
        Background.invokeLater(new FillList());
    }
    
    /**
     * Union of x variables over stored models matching the last find's domains, with weight use
     * not filtered. Mixed-model results are scanned before regression results, and the
     * LinkedHashSet keeps first-seen order and drops repeats, so a variable used by both kinds
     * appears once, at its mixed-model position. A fresh set is built on each call.
     */
    @Override
    public Set<AuxiliaryVariable> getX() {
        DomainDefinition domains_ = null;
        synchronized (this) {
            domains_ = domains;
        }
        // One criteria object is reused; applyType switches it between the two types in turn.
        ProxySearchCriteria typeCriteria = new ProxySearchCriteria(domains_);
        typeCriteria.dontApplyWeightUse();
        Set<AuxiliaryVariable> set = new LinkedHashSet<>();
        List<Class<? extends ModelResultsIF>> types =
            new ArrayList<>();
        types.add(MixedModelResultsIF.class);
        types.add(RegressionResultsIF.class);
        for (Class<? extends ModelResultsIF> type : types) {
            typeCriteria.applyType(type);
            for (ModelProxyIF proxy : proxies.values()) {
                if (proxy.matches(typeCriteria)) {
                    set.addAll(type.cast(proxy.model()).xVariables());
                }
            }
        }
        return set;
    }

    /**
     * Shows every stored proxy unfiltered; criteria stay as they were.
     */
    public void show() {
        found.clear();
        found.addAll(proxies.values());
        Background.invokeLater(new FillList());
    }

    /**
     * Refills the list model from found. An empty found shows one NoneFound row; when the list
     * then has exactly one row, that row is selected, placeholder included.
     */
    private class FillList implements Runnable {
        public void run() {
            proxyListModel.clear();
            if (found.size() == 0) {
                proxyListModel.add(new NoneFound());
            } else {
                proxyListModel.addAll(found);
            }
            if (proxyListModel.getSize() == 1) {
                proxyList.setSelectedIndex(0);
            }
        }
    }

    /**
     * Placeholder row shown when nothing matches: it matches any criteria and domains, has no
     * model or type, refuses renaming and reports version 0.
     */
    private static class NoneFound implements ModelProxyIF{

        @Override
        public String toString() {
            return NO_MODEL;
        }

        public ModelResultsIF get() {
            return null;
        }

        public void set(ModelResultsIF value) {}

        public Class<? extends ModelResultsIF> type() {
            return null;
        }

        @Override
        public String nameString() {
            return toString();
        }

        @Override
        public boolean matches(ProxySearchCriteria criteria
        ) {
            return true;
        }

        @Override
        public boolean setName(String name) {
            return false;
        }

        /**
         * The name is built from the description text, not from NO_MODEL.
         */
        @Override
        public MutableName name() {
            return new MutableName(description());
        }

        @Override
        public HtmlCode description(
        ) {
            return new HtmlCode().text("Please, fit a model first.");
        }

        @Override
        public boolean compatibleWithDomains(
                           DomainDefinition domains) {
            return true;
        }

        @Override
        public ModelResultsIF model() {
            return null;
        }

        public void addNameListener(NameListener listener) {}

        public void removeNameListener(NameListener listener) {}

        @Override
        public int version() {
            return 0;
        }

    }

    /**
     * Opens a dialog with the selected entry's HTML description and a Close button wired to the
     * dialog's closer; does nothing when no entry is selected.
     */
    private class ProxyDescription implements Command {
        @Override
        public void execute() {
            Background.invokeLater(
                      new Runnable() {
                private EditorPaneIF pane;
                private ButtonIF close;
                private DialogIF dialog;

                @Override
                public void run() {
                    ModelProxyIF selected = proxyList.getSelectedValue(ModelProxyIF.class);
                    if (selected != null) {
                        GridBag grid = new GridBag();
                        pane = grid.create(selected.description());
                        grid.add(pane, "pane", new Rendering(0, 0).
                                setSize(3, 3));
                        close = grid.create(ButtonIF.class, "close",
                                            "Close");
                        grid.add(close, "close", new Rendering(3, 3));
                        grid.pack();
                        DialogModel dialogModel = 
                              new DialogModel((ComponentIF) show.get(),
                                              "Model Description", grid);
                        // The pane's preferred width is derived from DESCRIPTION_W.
                        pane.setPreferredSize(
                                AspectedDimension.dim43(DESCRIPTION_W).
                                horizontal());
                        dialog = grid.create(dialogModel);
                        close.addActionListener(dialog.closer());
                        dialog.setVisible(true);
                    }
                }
            })  ;
        }
    }

    /**
     * Acts only on the final event of a selection change, calling busy then idle on the source
     * with this listener as argument. The source must be an Originator, or the cast throws
     * ClassCastException.
     */
    private class ListListener implements ListSelectionListener,
                                          Serializable {
        public static final long serialVersionUID = 190308L;
        @Override
        public void valueChanged(ListSelectionEvent e) {
            Originator source = Originator.class.cast(e.getSource());
            if (!e.getValueIsAdjusting()) {
                source.busy(this);
                source.idle(this);
            }
        }
    }

    /**
     * The cast holds only if the object from ListenerSet.proxy also implements ListenerContainer.
     */
    public ListenerContainer<XContainerListener> xListeners() {
        return (ListenerContainer<XContainerListener>) xListeners;
    }

    /**
     * Each of iterator, contains and size recomputes getX, so every call rescans all stored
     * proxies.
     */
    @Override
    public Iterator<AuxiliaryVariable> iterator() {
        return getX().iterator();
    }

    /**
     * Exact, case-sensitive match on the variable's nameString.
     */
    @Override
    public boolean contains(String name) {
        for (AuxiliaryVariable aux : getX()) {
            if (aux.nameString().equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int size() {
        return getX().size();
    }

    /**
     * When a new dataset takes the sample role, every stored model is marked obsolete and the map,
     * found and the list, if built, are emptied, so no result from the previous sample stays
     * listed.
     */
    private class SampleListener implements RoleListener<DatasetIF> {

        @Override
        public void newActor(RoleIF<DatasetIF> role) {
            // Reads the map via the singleton, which is this same instance given the
            // single-creation check.
            for (ModelProxy proxy : singleton.get().proxies.values()) {
                proxy.model().became_obsolete();
            }
            proxies.clear();
            found.clear();
            new SmallGuiTask(){
                @Override
                public void run() {
                    if (proxyListModel != null) {
                        proxyListModel.clear();
                    }
                }
            };
        }
    }

}
