package talratia.estimation.selection;

import components.buttons.ButtonAction;
import components.lists.Delete;
import components.lists.ListComponent;
import components.lists.NameChange;

import talratia.classes.ClassDef;
import talratia.data.DatasetIF;
import talratia.data.role.CurrentData;
import talratia.domain.DomainDefinition;
import talratia.estimation.DomainEstimator;
import talratia.estimation.DomainTables;
import talratia.estimation.RandomEffectEstimate;
import talratia.estimation.TrueValue;
import talratia.mixed.MixedModelProxyIF;
import talratia.mixed.MixedModelResultsIF;
import talratia.mixed.effects.RandomEffectVec;
import talratia.models.ModelProxy;
import talratia.models.ModelProxyIF;
import talratia.models.ModelResultsIF;
import talratia.models.NullModelProxy;
import talratia.roles.RoleIF;
import talratia.roles.RoleListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

import util.command.Command;
import util.command.GuiTask;
import util.concurrent.GuardedBy;
import util.concurrent.SmallGuiTask;
import util.contract.PreCondition;
import util.exceptions.InternalException;
import util.gui.AspectedDimension;
import util.gui.ButtonIF;
import util.gui.DialogIF;
import util.gui.DialogModel;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.LabelIF;
import util.gui.ScrollPaneIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.gui.gridbag.Rendering;
import util.name.MutablyNamed;
import util.name.NameListener;

/**
 * The list of methods to use for estimation. It establishes a link between the
 * GUIs for specifying the methods to use, and for generating test data. See the
 * constructor {@link #EstimatorList(DomainDefinition, DomainTables) list}.
 */
public class EstimatorList implements Gui, Serializable, EstimatorStorer,
    NameListener {

  // Needed by the GuiBuilder
  private final DomainDefinition domains;

  private final AtomicReference<GuiList> estimators;

  private final DomainTables tables;

  // Needed by the GuiBuilder
  private final AtomicReference<ButtonIF> optionTrigger;

  // Created lazily in gui().
  private GridBag grid;

  private static final String PACKAGE = "talratia.estimation";

  private static final int ROW_COUNT = 10;

  private static final int WIDTH = 250;

  public static final long serialVersionUID = 190308L;

  /**
   * A list of methods and mixed models to use.
   * 
   * @param domains
   *          The specification of domains below.
   * @param tables
   *          The data tables
   * @require arg != null
   */
  public EstimatorList(DomainDefinition domains, DomainTables tables) {
    PreCondition.notNull("arg", domains, tables); //$NON-NLS-1$
    this.domains = domains;
    this.tables = tables;
    CurrentData.sample().listeners().add(new SampleListener());

    estimators = new AtomicReference<GuiList>();
    optionTrigger = new AtomicReference<ButtonIF>();
  }

  /**
   * Return the mixed models used by the estimators in the list.
   * 
   * @return the mixed models needed to be calculated.
   */
  private Set<MixedModelProxyIF> allMixedModelsInEstimators() {
    // A linked set keeps the first-seen order and lists a mixed model shared by several estimators
    // once, so its random effects are added once in toBeCalculated().
    Set<MixedModelProxyIF> mixedModels = new LinkedHashSet<MixedModelProxyIF>();
    // Only valid after gui() has built the list; before that estimators holds null and this
    // throws.
    for (DomainEstimator estimator : estimators.get().asList()) {
      if (estimator.modelProxy() instanceof MixedModelProxyIF) {
        mixedModels.add((MixedModelProxyIF) estimator.modelProxy());
      }
    }
    return mixedModels;
  }

  /**
   * Rows show shortDescription(), so nameChanged() must refresh the list after a model or
   * estimator is renamed.
   */
  private class GuiList extends ListComponent<DomainEstimator, String> {
    public GuiList(ScrollPaneIF scroller) {
      super(scroller, ROW_COUNT);
      setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    @Override
    public String description(DomainEstimator elem) {
      return elem.shortDescription();
    }
  }

  /**
   * Remove all estimators from the list of methods.
   */
  public void clear() {
    // The clearing is handed to a SmallGuiTask so the list is changed through the GUI task
    // mechanism, not from the caller's thread.
    new SmallGuiTask() {
      @Override
      public void run() {
        estimators.get().clear();
      }
    };
  }

  private class SampleListener implements RoleListener<DatasetIF> {
    @Override
    public void newActor(RoleIF<DatasetIF> newRole) {
      // Any new sample data set empties the list, because estimators were built for the previous
      // sample.
      new SmallGuiTask() {
        @Override
        public void run() {
          estimators.get().clear();
        }
      };
    }
  }

  @Override
  public synchronized GridBag gui() {
    // Built once under the object lock; later calls return the same grid, so the list and buttons
    // are created only once.
    if (grid == null) {
      grid = new GridFactory(new GuiBuilder()).create();
    }
    return grid;
  }

  /**
   * The GuiBuilder of this gui component
   */
  private class GuiBuilder implements GridBuilder {
    /**
     * Build the gui component.
     */
    @Override
    public void build(GridBag grid) {
      ScrollPaneIF scroller = grid.create(ScrollPaneIF.class, "scroller"); //$NON-NLS-1$

      scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
      scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
      grid.add(scroller, new Rendering(0, 0).setSize(2, ROW_COUNT).fillBoth());

      // The list only exists from here on; add(), clear(), toBeCalculated() and the listeners all
      // depend on this set having run.
      estimators.set(new GuiList(scroller));

      DeleteEstimator delete =
          new DeleteEstimator(estimators.get());
      delete.trigger().gui().get(ButtonIF.class).setToolTipText(
          "Remove selected estimator"); //$NON-NLS-1$
      grid.add(delete.trigger().gui(), 2, 0);

      RenameEstimator rename =
          new RenameEstimator(estimators.get());
      rename.trigger().gui().get(ButtonIF.class).setToolTipText(
          "Modify the name of selected estimator"); //$NON-NLS-1$
      grid.add(rename.trigger().gui(), 2, 1);

      ButtonAction optionAction =
          new ButtonAction("Options...",
              "Open dialog for choosing options for the method",
              new GuiTask(new OptionCommand()));

      optionTrigger.set(grid.create(ButtonIF.class, optionAction));
      grid.add(optionTrigger.get(), "optionTrigger",
          new Rendering(2, 2).setFill("BOTH")); //$NON-NLS-1$

      // Invisible label filling the cell below the option button
      LabelIF invisible = grid.create(LabelIF.class, " "); ////$NON-NLS-1$
      grid.add(invisible, new Rendering(2, 3).setFill("BOTH")); //$NON-NLS-1$

      // Preferred size comes from a fixed width of 250 and the dim45 aspect, turned vertical.
      scroller.setPreferredSize(AspectedDimension.dim45(WIDTH).vertical());
      // Maximum size is taken from the current size, which is read before the grid is laid out.
      scroller.setMaximumSize(scroller.getSize());
    }
  }

  @SuppressWarnings("serial")
  private class OptionCommand implements Command {
    /** Open a dialog with the options of the selected estimator */
    @SuppressWarnings("boxing")
    @Override
    public void execute() {
      // With a multiple selection only the first selected estimator gets an options dialog;
      // estimators that are not Gui are ignored.
      if (estimators.get().selected().size() > 0) {
        DomainEstimator selected = estimators.get().selected().get(0);
        if (selected instanceof Gui) {
          GridBag grid = new GridBag();
          grid.add(((Gui) selected).gui());

          ButtonIF closer = grid.create(ButtonIF.class, "closer", "Close");
          // The close button goes on the grid's last row, below the estimator's own options gui.
          grid.add(closer, "closer", new Rendering(2, grid.lastRow()));

          grid.pack();
          DialogModel dialogModel =
              new DialogModel(optionTrigger.get(), "Options for "
                  + selected.baseName().textOnly(), grid);
          DialogIF dialog = grid.create(dialogModel);

          closer.addActionListener(dialog.closer());
          // Options can change how an estimator describes itself, so the list is redrawn when the
          // dialog is closed.
          closer.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
              // To redraw the method if order has changed
              estimators.get().refresh();
            }

          });
          dialog.setVisible(true);
        }
      }
    }
  }

  private static class DeleteEstimator extends Delete<String> {
    private final ListComponent<DomainEstimator, String> list;

    /**
     * Indices gathered by permitDelete are removed together in completeDeletion, so earlier
     * removals do not shift later indices mid-pass.
     */
    @GuardedBy("this")
    private final List<Integer> remove;

    public DeleteEstimator(ListComponent<DomainEstimator, String> list) {
      super(list.list(), String.class, "Talratia - Remove Estimator");
      this.list = list;
      remove = new ArrayList<Integer>();
    }

    @Override
    public synchronized boolean permitDelete(int index, String item) {
      // Every index is accepted; the actual removal is postponed to completeDeletion.
      remove.add(index);
      return true;
    }

    @Override
    public synchronized void completeDeletion() {
      list.removeAllIndices(remove);
      // Cleared after each deletion so a later delete does not reuse old indices.
      remove.clear();
    }
  }

  @SuppressWarnings("serial")
  private static class RenameEstimator extends NameChange<DomainEstimator> {
    public RenameEstimator(ListComponent<DomainEstimator, String> list) {
      super(list, "Talratia - Add Suffix to the Name of Estimator",
          "Modify Name");
    }

    @Override
    protected void rename(DomainEstimator selected, String newName) {
      selected.name().set(newName);
    }
  }

  /**
   * Add the estimator method to the list of estimator methos.
   * 
   * @param type
   *          The class name
   * @param modelProxy
   *          the model to use in the estimator
   */
  @Override
  @SuppressWarnings({ "unchecked", "boxing" })
  public void add(String type, final ModelProxyIF modelProxy) {
    PreCondition.notNull("arg", type);
    PreCondition.notNull("domains", domains);
    try {
      Class<? extends DomainEstimator> cls =
          (Class<? extends DomainEstimator>) Class.forName(PACKAGE + "." + type);
      DomainEstimator estimator = null;
      Constructor<? extends DomainEstimator> constructor;
      try {
        // The lookup uses the runtime class of domains, so a constructor declared with a supertype
        // parameter is not found.
        constructor =
            cls.getConstructor(domains.getClass(), ModelProxyIF.class);
        estimator = constructor.newInstance(domains, modelProxy);
      } catch (NoSuchMethodException ex) {
        // Falls back to a constructor that also takes a ClassDef, which is passed as null.
        constructor =
            cls.getConstructor(domains.getClass(), ClassDef.class,
                ModelProxyIF.class);
        estimator = constructor.newInstance(domains, null, modelProxy);
      }
      final DomainEstimator useEstimator = estimator;
      if (modelProxy != null) {
        // Listening to the model's name lets a model rename refresh the list rows.
        modelProxy.name().add(this);
      }
      new SmallGuiTask() {
        @Override
        public void run() {
          estimators.get().add(useEstimator);
        }
      };
    } catch (RuntimeException exr) {
      throw exr;
    } catch (Exception ex) {
      throw new InternalException(ex);
    }
  }

  /**
   * Return the list of methods that generate estimates. Includes the estimated
   * root mean squared errors.
   * 
   * @return the list of methods.
   */
  public List<DomainEstimator> toBeCalculated() {
    // Result order: each estimator followed by its sqrt MSE entries, then random effect estimates,
    // then the true value last.
    List<DomainEstimator> toBeCalculated = new ArrayList<DomainEstimator>();
    for (DomainEstimator estimator : estimators.get().asList()) {
      toBeCalculated.add(estimator);
      if (tables.calculateMse()) {
        toBeCalculated.addAll(estimator.sqrtMse());
      }
    }
    if (tables.calculateRandomEffects()) {
      Iterator<MixedModelProxyIF> iterator =
          allMixedModelsInEstimators().iterator();
      while (iterator.hasNext()) {
        ModelProxyIF<? extends ModelResultsIF> proxy = iterator.next();
        for (RandomEffectVec effect : MixedModelResultsIF.class
            .cast(proxy.model()).randomEffects()) {
          RandomEffectEstimate effectEstimate =
              new RandomEffectEstimate(domains, proxy, effect);
          toBeCalculated.add(effectEstimate);
          if (tables.calculateMse()) {
            toBeCalculated.addAll(effectEstimate.sqrtMse());
          }
        }
      }
    }
    // The true value can be added when the population contains the response
    // variable of the sample.
    if (CurrentData.population().actor()
        .contains(CurrentData.sample().response().actor().nameString())) {
      // TrueValue gets a null ClassDef and a NullModelProxy, since it uses no model.
      toBeCalculated.add(new TrueValue(domains, null, new NullModelProxy()));
    }
    return toBeCalculated;
  }

  /**
   * @param name
   *          The type in DomainEstimator
   * @param proxy
   *          the model to use in the estimator
   */
  @SuppressWarnings("boxing")
  public void setSelectedDomainEstimator(String name, ModelProxy proxy) {
    add(name, proxy);
  }

  /**
   * Return the last DomainEstimator whose name code starts with 'name'.
   * 
   * @param name
   * @return the DomainEstimator found, or null.
   */
  public DomainEstimator estimator(final String name) {
    // Searches the full calculated list, including MSE, random effect and true value entries, not
    // only the listed estimators.
    List<DomainEstimator> estimators = toBeCalculated();
    DomainEstimator found = null;
    for (DomainEstimator estimator : estimators) {
      if (estimator.nameCode().textOnly().startsWith(name)) {
        // No break: a later match replaces an earlier one, so the last match wins; null if none
        // match.
        found = estimator;
      }

    }
    return found;
  }

  @Override
  public void nameChanged(MutablyNamed named) {
    estimators.get().refresh();
  }

  @Override
  public String toString() {
    // Builds a fresh toBeCalculated() list on every call, so it needs the gui built and the
    // current data set.
    return toBeCalculated().toString();
  }
}
